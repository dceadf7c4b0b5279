/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title and looping
 * GIF. When the countdown ends it can whistle and speak the exercise name, then opens
 * MainActivity2 and finishes the task's activities. A CountDownTimer drives the countdown: each
 * tick updates a text and a progress bar and records timeRemaining. Pausing only sets isPaused,
 * and the next tick cancels the timer; continuing builds a new timer from timeRemaining. onStop
 * halts a running countdown and sets resumeOnStart so that onStart replays the continue button.
 * Ads are shown only when none of three subscription flags is stored as true in the MyPrfDB
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Both names are read from the same string resource in onCreate; ejercicio0Name is spoken when
     * moving left, and ejercicioName when moving right or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 60 in onCreate; it is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set to true by every control that stops the countdown; the timer itself is cancelled inside
     * its next tick, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when navigating away; like isPaused it stops the timer at the next tick, and onStop
     * checks it so that no resume is scheduled for a screen that is leaving.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the starting point of the timer
     * built by continue; it is 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared again by the one onStart that
     * uses it.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the private MyPrfDB file, which is separate from the default preferences in sharedPref
     * that hold the "pito" and "voz" flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing subscription entry counts as no
     * subscription.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return (getPreferenceObject().getBoolean(itemId, false));
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before this method
     * returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    // ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mantener PORTRAIT no landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // PORTRAIT

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);

        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        // Asset file name; the file is read below as raw bytes and handed to the GIF view.
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";

        TextView mTextView0 = findViewById(R.id.titulo);
        mTextView0.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is loaded into memory at once; if the asset cannot be read the view shows
        // no animation and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // TODO: Handle errors
        }

        // set ejercicios next
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // set IDimage de grupo
        ImageView grupo = findViewById(R.id.image);
        grupo.setImageResource(R.drawable.clases_b_09);


        // VideoDialog
        final String titulo, desc, gif, video;
        // Copied into final locals so the anonymous click listener below can capture them.
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        final LinearLayout clickInfoOpen = findViewById(R.id.info);
        clickInfoOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops at its next tick while the detail screen covers this one;
                // because isPaused is already true when onStop runs, no automatic resume is
                // scheduled, and the user must press continue.
                isPaused = true;

                // show Detail
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // -- AdMob -- //

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // hide the banner for any subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the three subscription flags hides the banner; it is loaded only when all
            // three are false.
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


        // texto pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // -- SharedPreferences -- //

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // tiempo en segundos
        String t = "60";
        duration = Integer.parseInt(t);

        // cronometro //

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so that it drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS_PREPARE
        ttsManager = new TTSManager();
        ttsManager.init(this); // context

        // tiempo convertido ms
        final long MILLIS_IN_FUTURE = duration * 1000;
        final ImageView mInfo = findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Like the other overlay controls, this sets isPaused so the countdown halts while
                // the info dialog is open.
                DialogInfoClase9Entreno10 dialog = new DialogInfoClase9Entreno10(Pause_2.this);
            }
        });

        // CountDownTimer de la pausa
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows 59 and the last second before
                    // the end shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50; progress maps the remaining time onto 0 to 100.
                    int progress = (int) ((millisUntilFinished) / ((duration * 10)));
                    progressBar.setProgress(progress);
                    // Stored only while running, so continue restarts from the last value seen
                    // before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, inside the timer's own tick, means each control only has to
                    // set a flag; continue later replaces this timer with a new one.
                    cancel(); // cancelo porque uso isPause || isCanceled igual fijo
                }
            }

            @Override
            public void onFinish() {

                // SoundPool
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // next activity
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                // important finish this activity
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so going back from MainActivity2 does not return
                // to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start(); // enciendo CountDownTimer


        // botonCerrar
        ImageView mClose = findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button opens the same exit dialog as the back key and pauses the
                // countdown.
                DialogCerrarRutina dialog3 = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // botonShare
        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first and stays paused on return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // botonContinuar
        final ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume when voice is enabled.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Contar el tiempo restante
                final long MILLIS_IN_FUTURE = timeRemaining;

                // CountDownTimer al continuar
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from timeRemaining. For example, after a pause at 42300 ms the new
                // timer starts at 42300, and because progress still divides by duration * 10 =
                // 600, the bar resumes at 70.
                countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same end-of-rest steps as the first timer's onFinish: optional whistle and
                    // speech, then MainActivity2 with finishAffinity.
                    @Override
                    public void onFinish() {

                        // TTS //
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        // next activity
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        // important finish this activity
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start(); // Finish
            }
        });


        // botonPausa
        ImageView mPause = findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer is cancelled at its next tick, and
                // timeRemaining keeps the value from the last running tick.
                isPaused = true;

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // dont do anything else
            }
        });


        // ir a Entreno 1 ejercicio Actual0
        ImageView mLeft = findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and makes onStop skip
                // resumeOnStart, since this screen is finishing.
                isPaused = true;
                isCanceled = true;

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // next activity
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                // important finish this activity
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the countdown's finishAffinity.
                finish();
            }
        });


        // ir a Entreno 2.1 ejercicio Actual2
        ImageView mRight = findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow skips the rest of the pause and goes to the same destination the
                // countdown reaches when it ends.
                isPaused = true;
                isCanceled = true;

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // next activity
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                // important finish this activity
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // -- AdMob -- //

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes a new one is requested, so an ad can be loaded for the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here; it is shown only from the exit dialog's leave
        // button.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible again, but the timer is restarted
        // only when resumeOnStart is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which rebuilds the timer from timeRemaining
            // and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is scheduled only for a countdown that was running; if the user had paused it,
        // it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here instead of waiting for its next tick to see
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Atrás: cerrar rutina
    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog3 = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so callers only create an instance. The X
         * and continue buttons just dismiss it and leave isPaused true, so the countdown stays
         * stopped until the main continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with back or an outside touch,
            // with the same result as the X button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // transparent
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView mCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button mSalir = dialog.findViewById(R.id.buttonSalir);
            final Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Clase9ActivityEntreno10 before the optional interstitial is
                    // shown and this screen is finished.
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno10.class);
                    startActivity(intent);

                    // show ad only without any subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // no hago nada
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // no hago nada
                        } else {
                            // The interstitial is shown only when all three subscription flags are
                            // false, matching the banner rule in onCreate.
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // no hago nada
                            } else {
                                // show ad
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the countdown as canceled so that the timer stops at its next tick and
                    // onStop does not schedule a resume.
                    isCanceled = true; // cancelo contador

                    dialog.dismiss();
                    finish();
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // AD

    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device with that id as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loaded only when no subscription flag is true; otherwise onCreate hides the banner and
        // this method is never called.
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
        // The banner's resume, pause and destroy follow the activity's own lifecycle; the null
        // checks guard the calls in case the banner was never assigned.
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
