/*
 * Runs a portrait exercise screen that shows one exercise's name and looping GIF while a 35-second
 * countdown runs, then moves on to the M3 screen. onCreate fills the views, hides or loads the ad
 * banner from stored subscription flags, and starts the timer. Pause-style actions only set
 * isPaused or isCanceled; the running timer sees the flag on its next tick and cancels itself.
 * Continue rebuilds a timer from timeRemaining, and onStop/onStart use resumeOnStart to restart it
 * automatically. Whistle and spoken cues depend on the default-preference keys "pito" and "voz",
 * both on unless stored false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Horizontal bar rotated 180 degrees in onCreate; it receives the remaining time as a share of
     * duration, recomputed on every tick.
     */
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the progress scale, since progress is remaining
     * milliseconds divided by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions; a running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so a timer still ticking after
     * finish() stops instead of reaching onFinish and launching M3.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick that ran unpaused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart restarts it; a
     * user-paused timer stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in this private file (mode 0), kept apart from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never saved, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit() writes synchronously, so the flag is on storage when this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ORIENTATION
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView ButtonInfoNormal = findViewById(R.id.buttonInfoClases);
        ButtonInfoNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(P3.this);
            }
        });

        // ejercicio0Name is spoken when stepping back to M2, and ejercicioName when moving on to
        // M3 or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // Hides five of the layout's shared exercise icons.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The asset is read fully into memory and handed to the view as bytes; if it cannot be
        // opened, the exception is swallowed and the GIF area stays empty while the timer still
        // runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN fills the icon's shape with the red colour, so only its silhouette changes.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Local snapshots of the exercise data, captured by the info listener and passed as extras
        // to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is paused rather than stopped; because isPaused is set, onStop will
                // not arm resumeOnStart, so the user must press continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Hide the banner for subscribers, otherwise load an ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Monthly subscription
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Biyearly subscription
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Yearly subscription
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        //PREPARAME
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds gives millis = 35000 below.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int millis = duration * 1000;
        // Ticks every 100 ms, so a pause flag stops the countdown within about one tick.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Remaining time as a share of duration: 35000 / 350 = 100 at the start, 17500
                    // / 350 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on unpaused ticks, so a later continue resumes from the last
                    // displayed moment.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                String mText;
                if (sharedPref.getBoolean("voz", true)) {
                    mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                // finishAffinity closes this screen along with the activities beneath it in the
                // task that share its affinity, so back from M3 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers exiting; its dismiss buttons leave isPaused true, so the
                // countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mText;
                if (sharedPref.getBoolean("voz", true)) {
                    mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }

                // Any old timer is cancelled before a new one is created from timeRemaining, so
                // two timers never tick and both reach onFinish.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it starts from the saved
                // remaining time; progress still divides by the full duration, so the bar
                // continues from where it stopped.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {

                        String mText;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition (0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag changes here; the live timer cancels itself on its next tick, and
                // timeRemaining keeps the last recorded value.
                gifImageView.stopAnimation();
                isPaused = true;

                String mText;
                if (sharedPref.getBoolean("voz", true)) {
                    mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer left behind after finish() cancels on its next
                // tick instead of firing onFinish.
                isPaused = true;
                isCanceled = true;

                String mText;
                if (sharedPref.getBoolean("voz", true)) {
                    mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to M3, using finish() instead
                // of finishAffinity().
                isPaused = true;
                isCanceled = true;

                String mText;
                if (sharedPref.getBoolean("voz", true)) {
                    mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition (0, 0);
                finish();
            }
        });

    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume also speaks the
            // continue prompt and rebuilds the timer.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; an already paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the screen stays open behind the exit dialog and
        // the countdown pauses.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new  AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd is called, and its callbacks take no action.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked in each lifecycle callback before it is resumed, paused or
        // destroyed.
        if(mBottomBanner!=null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
            mBottomBanner.destroy();
    }

    /**
     * Builds and shows its dialog from the constructor; no reference is kept, and the buttons act
     * on the enclosing activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled stops the pending timer before the activity finishes and C5N2E7
                    // opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E7.class));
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
}
