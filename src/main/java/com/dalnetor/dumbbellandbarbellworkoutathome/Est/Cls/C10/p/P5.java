/*
 * Runs one timed exercise screen. It plays the exercise GIF from assets, counts down 30 seconds on
 * a text view and a progress bar, then whistles and speaks if the settings allow, and moves on to
 * M5. The pause, info, share, close, back and skip controls only set the isPaused and isCanceled
 * flags, which the running CountDownTimer reads on each tick. The continue control, and onStart
 * after an interrupted stop, build a new timer from timeRemaining. A bottom ad banner is loaded
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags; it is a different store from the
     * default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;
    /**
     * Set once in onCreate and read later by the listeners and the timer callbacks.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo,ejercicioDesc,ejercicio0Name;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer on its next tick; isCanceled also marks that the screen is being
     * left. Continue clears both.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left at the last running tick, used as the start value when the countdown is
     * rebuilt.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it just once.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    ImageView ejer8;ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;



    /**
     * Mode 0 is the private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when no value was ever stored under subsId, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsId) {
        return getPreferenceObject().getBoolean(subsId, false);
    }
    public void saveSubscribeItemValueToPref(String subsId, boolean value) {
        // commit writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(subsId, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_38);
        ejercicioName = getResources().getString(R.string.est_64);
        ejercicioDesc = getResources().getString(R.string.Desc_est_64);
        ejercicioGif = "est_64.gif";
        ejercicioVideo = "9NIxbrYrH_M";

        // The layout's ejer8 to ejer15 images are all hidden on this screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer9 = findViewById(R.id.ejer9);
        ejer10 = findViewById(R.id.ejer10);
        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);
        ejer8.setVisibility(View.GONE);
        ejer9.setVisibility(View.GONE);
        ejer10.setVisibility(View.GONE);
        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        // The whole GIF is read into memory before playback; on an IOException the view stays
        // empty and no error is shown.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignore) {}

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // The icon is tinted with colorRojo in SRC_IN mode, so only its opaque pixels take the
        // color.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_10);

        // The anonymous listener below captures these final locals, so the detail screen gets the
        // values held at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout des1 = findViewById(R.id.info);
        des1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set, so the timer cancels on its next tick. Because isPaused is
                // already true when onStop runs, no auto-resume is scheduled, and the user must
                // press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The field is assigned in both branches, so the lifecycle methods below also pause and
        // resume a hidden banner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers to any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }
        ///// FIN PUBLICIDAD /////

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Sound ("pito") and voice ("voz") switches come from the default preferences and default
        // to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always yields 30, so every run of this screen lasts 30 seconds.
        int currentValue = Integer.parseInt("30");
        duration = (currentValue);
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar half a turn makes its fill run from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 30 * 1000 = 30000 ms; the product is computed as an int and then widened to long.
        long incomeValue = duration * 1000;
        // Pause, skip and exit only set flags, and the next tick, at most 100 ms later, sees them
        // and cancels this timer. timeRemaining keeps the last tick's value, which is where the
        // continue control restarts.
        countDownTimer = new CountDownTimer(incomeValue, 100) {
            // Runs about every 100 ms while the timer is active.
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 12345 ms shows "12" and anything under 1000
                    // ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time scaled to 0..100
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on running ticks, so the value after a pause is the last shown
                    // time, not the moment of the tap.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {

                // The whistle and the spoken name are started before this activity ends.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioDialo = ejercicioName ;
                    ttsManager.initQueue(ejercicioDialo);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the skip controls, this ends this activity and those below it in the task
                // with the same affinity, so back from M5 does not return here.
                finishAffinity();
            }
        } .start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the timer flag is set after it; the timer stops on
                // its next tick either way.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent with the store link, offered through a chooser. The
                // timer is paused first, as with the info control.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume in voice before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioDialo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioDialo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long time = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once, for
                    // example when continue is pressed while already running.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps duration * 10 as the divisor, so progress
                // stays relative to the full 30 s: resuming at 12000 ms shows 40.
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same ending as the first timer: whistle, voice, then M5 with finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioDialo = ejercicioName;
                            ttsManager.initQueue(ejercicioDialo);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The spoken pause notice runs after the flag is set; timeRemaining keeps the last
                // tick, so continue resumes from there.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioDialo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioDialo);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the still-running timer cancels on its next tick instead
                // of reaching onFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the ejercicio0Name string loaded in onCreate.
                    String ejercicioDialo = ejercicio0Name ;
                    ttsManager.initQueue(ejercicioDialo);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished, so the rest of the back stack stays in place.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead speaks the current exercise name and opens M5 without waiting for
                // the countdown or the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioDialo = ejercicioName ;
                    ttsManager.initQueue(ejercicioDialo);

                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Builds and shows the close dialog from its constructor. Callers set isPaused, so dismissing
     * it in any way leaves the timer stopped until continue is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it and leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps a pending tick from counting on while the activity closes
                    // and C10Act opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C10Act.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, after onCreate has already started
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated tap reuses the continue logic: it rebuilds the timer from timeRemaining
            // and speaks the resume line if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one paused by the user stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than through the flags, so no tick or finish fires while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls made before onCreate assigns the banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
