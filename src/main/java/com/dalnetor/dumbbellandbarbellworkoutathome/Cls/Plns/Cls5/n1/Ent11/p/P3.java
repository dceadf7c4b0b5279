/*
 * Runs one timed exercise step. It shows the exercise title and a looping GIF read from assets,
 * counts down 45 seconds with a text readout and a progress bar, and when time runs out plays a
 * whistle and/or speaks the exercise name, opens M3 and calls finishAffinity. Pausing works
 * through the shared isPaused and isCanceled flags: each timer's onTick checks them and cancels
 * itself, so timeRemaining keeps the last ticked value and the continue button can start a fresh
 * timer from it. The arrows jump to M2 or M3, the close button and back key open an exit dialog,
 * and onStop/onStart interrupt and restart a running countdown. A bottom banner ad is hidden when
 * any of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    // Preference file name
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default shared preferences: key "pito" gates the whistle and "voz" gates spoken text, both
     * treated as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    /**
     * ejercicio0Name is spoken when going back to M2; ejercicioName is spoken when moving forward
     * or when the countdown ends.
     */
    String ejercicioName,ejercicio0Name;
    String ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the base of the progress divisor in onTick.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Once set, the running timer cancels itself at its next tick; only the continue handler
     * clears this and isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick and the start value for a resumed timer; stays 0 until a
     * tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE; the application context gives the same file whichever
        // activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unset subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribePrefKey)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SubscribePrefKey, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String SubscribePrefKey, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SubscribePrefKey, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the timer paused while the info dialog shows; the
                // countdown stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno11 dialog = new DialogInfoClases5Nivel1Entreno11(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif="z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        byte[] bytes;

        // The whole asset is read into memory before going to the view; on IOException the view
        // gets no bytes and no animation starts.
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout btn_ficha = (LinearLayout) findViewById(R.id.info);
        btn_ficha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three subscription keys are checked in turn; any true hides the banner without
        // loading an ad, and only when all are false is the ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {

                    setUpBottomBanner();
                }
            }
        }

        TextView estado = (TextView) findViewById(R.id.textPausa);
        estado.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String t = "45";

        // "45" parses to a 45-second countdown.
        duration = Integer.parseInt(t);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating half a turn draws the bar mirrored, so it shrinks from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int arithmetic before widening to long: 45 gives 45000
        // ms, ticked every 100 ms.
        final long millisInFuture = duration * 1000; //length of CountDownTimer
        final long countDownInterval = 100; //interval to decrement the CountDownTimer
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                // While running, shows whole seconds left, truncated (44999 ms shows 44), and
                // stores l for resuming; otherwise the timer cancels itself here.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Divisor is 450 for 45 s, so 45000 ms gives 100, 22500 ms gives 50 and
                    // anything under 450 ms gives 0: remaining time as a percentage.
                    int x = (int) (l / (duration * 10)); // calculate progress
                    progressBar.setProgress(x);
                    timeRemaining = l;
                } else {
                    cancel(); // stop the countdown if paused or canceled
                }
            }
            @Override public void onFinish() {
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, unlike the arrow buttons, which finish only this one.
                finishAffinity();
            }
        }.start();

        final ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it; marking paused stops the timer at its next tick
                // while the dialog is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btn_share = (ImageView) findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text store link to this app through the system
                // chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                final String PACKAGE = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String link = "https://play.google.com/store/apps/details?id=" + PACKAGE;
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView btn_start = (ImageView) findViewById(R.id.continuar);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue when voice is on, then restarts the GIF and clears both
                // flags so the new timer's ticks run.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value; if no tick has run yet this is 0.
                long millisInFuture = timeRemaining; // remaining time
                final long countDownInterval = 100;
                // Cancelling the old timer before replacing it keeps two timers from updating the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one must
                // be made in both.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int x = (int) (l / (duration * 10)); // calculate progress
                            progressBar.setProgress(x);
                            timeRemaining = l;
                        } else {
                            cancel(); // stop the countdown if paused or canceled
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btn_pausa = (ImageView) findViewById(R.id.pausa);
        btn_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Does not cancel the timer directly: it stops itself at its next tick, within 100
                // ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mText1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText1);
                }
            }
        });

        ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags make the running timer cancel itself at its next tick, so it doesn't
                // keep updating after navigation.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                // Opens M2 with no transition animation and finishes only this activity.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before performClick, which reruns the continue handler: voice cue included,
            // and a new timer from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and flagged; if the user had paused or left,
        // resumeOnStart stays false and returning does not restart it. The timer is cancelled at
        // once rather than at its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving; the timer stops at its next tick.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is enough. Close,
     * continue and touching outside only dismiss it, leaving isPaused true, so the countdown stays
     * stopped until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marks the step cancelled, finishes this activity and opens C5N1E11.
                    isCanceled = true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), C5N1E11.class);
                    startActivity(i);
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the banner;
     * the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // Resume, pause and destroy are forwarded to the AdView even when the banner is hidden,
        // since it is assigned in onCreate either way.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
