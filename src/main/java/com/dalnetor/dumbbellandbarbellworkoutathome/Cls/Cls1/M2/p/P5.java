/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise name, a looping GIF
 * from assets and a 40-second countdown, then opens the next screen when the count reaches zero. A
 * CountDownTimer updates the digits and the progress bar every 100 ms. The isPaused and isCanceled
 * flags, shared by every button handler and lifecycle callback, decide whether each tick updates
 * the views or cancels the timer. The play button builds a fresh timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to suspend and restart a running count.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every view lookup, listener and the first timer are created in onCreate, and onStart and onStop
 * use gifImageView and timer on the assumption that this has already happened.
 */
public class P5 extends AppCompatActivity {

    /**
     * File for the subscription flags. The sound and voice switches live in the default
     * preferences instead, read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicio0Name, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so the bar starts
     * at 100 for any duration: duration*1000 / (duration*10) = 100.
     */
    private int duration;
    /**
     * isPaused stops the count at the next tick. isCanceled additionally marks that the screen is
     * being left, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while unpaused; the play button restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining=0;
    /**
     * The timer currently counting, replaced on each resume so the old one can be cancelled.
     */
    private CountDownTimer timer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only a count the user had
     * not paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z59);
        ejercicioName = getResources().getString(R.string.z86);
        ejercicioDesc = getResources().getString(R.string.Desc_z86);
        // The same asset name is later passed to the detail screen as the "gif" extra.
        ejercicioGif = "z86.gif";
        ejercicioVideo = "ZcEpO65_OdU";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory first. If the
        // asset cannot be opened the exception is swallowed, and the view stays empty while the
        // rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with red.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejer = findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_01);
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses the GIF and the count before opening the detail screen. Because isPaused is
        // already true when onStop runs, the count does not resume on return, and the user must
        // press play.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });




        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is set the banner stays hidden
        // whatever the nested checks find, and otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }


        TextView tv = findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);
        // The sound ("pito") and voice ("voz") switches default to on when they were never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms for the first timer.
        long timeInMillis = duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the count, then shows a DC1ActM2 dialog for this activity.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM2 dialogCerrarRutina = new DC1ActM2(P5.this);
            }
        });


        // Example with duration 40: at 39950 ms left, the text shows 39 (integer division by 1000)
        // and the bar shows 39950 / 400 = 99. At 20000 ms left, they show 20 and 50.
        CountDownTimer cdt = new CountDownTimer(timeInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // While paused or canceled, a tick leaves the views and timeRemaining untouched
                // and cancels this timer. Pausing therefore takes effect within about one tick,
                // and a resume continues from the last shown value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // Plays the whistle and speaks the exercise name if each is enabled, then opens M5
            // without a transition. finishAffinity closes this activity and those below it with
            // the same affinity, so back from M5 does not return here.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter= ejercicioName;
                    ttsManager.initQueue(weiter);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        timer = cdt;
        cdt.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. The dialog's continue and close buttons only dismiss
        // it, so the count stays paused until play is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused=true;
}
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        // Speaks the resume phrase if voice is on, restarts the GIF and clears both flags. It
        // cancels the old timer first so that two timers never drive the same views or both open
        // M5. onStart also triggers this handler through performClick.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    timer.cancel();
                }
                // Resume counting down from where the timer was paused
                CountDownTimer cdt = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining=millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    // Same finishing steps as the first timer; keep the two in step when changing
                    // either.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter= ejercicioName;
                            ttsManager.initQueue(weiter);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer = cdt;
                cdt.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops the timer at its next tick and keeps onStop
        // from scheduling a resume. The handler speaks the previous exercise name, opens M4 and
        // finishes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter= ejercicio0Name;
                    ttsManager.initQueue(weiter);
                }

                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to M5 in the same way, announcing ejercicioName. Unlike the finishing timer,
        // it calls finish rather than finishAffinity.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter= ejercicioName;
                    ttsManager.initQueue(weiter);
                }

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();


        // The flag is cleared before performClick so that the same stop is not resumed twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is suspended. Here the timer is cancelled at once rather than at
        // the next tick, and the last timeRemaining is kept for the resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog and pauses the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The constructor builds and shows the dialog, so callers only create an instance; the
     * reference they hold is not used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ButtonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);


            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled so that the timer stops at its next tick, then
                    // finishes this activity and opens C1ActM2.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

    private void setUpBottomBanner() {

        // Requests from the listed test device receive test ads. The listener's callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner; the banner is paused and destroyed the
        // same way in the next two callbacks.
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
