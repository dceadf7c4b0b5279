/*
 * Runs one timed exercise step of a workout. It shows the exercise as an animated GIF, counts down
 * 20 seconds with a number and a progress bar, then opens the next step. The pause, resume,
 * previous and next buttons share isPaused, isCanceled and timeRemaining with the countdown
 * callbacks. Once a flag is set, the running timer cancels itself on its next tick, and resume
 * restarts from the time it last recorded. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and restart it on return, while voice prompts, a whistle
 * and ads depend on stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private android.widget.ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; every click handler that speaks runs only after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Step length in seconds; the timers multiply it by 1000 for milliseconds and by 10 as the
     * progress divisor.
     */
    private int duration;
    /**
     * Checked by each countdown tick; setting it true makes the next tick cancel the timer instead
     * of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step so that a timer still ticking stops without touching the views;
     * cleared again on resume.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left as of the last accepted tick; resume builds its new timer from this value,
     * and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop interrupted, so onStart knows to resume it; a countdown the
     * user paused is left paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Default preferences hold the "voz" and "pito" switches, which are kept apart from the
     * subscription flags in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Store for subscription flags, opened in private mode (0) by both helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A product id with no stored entry reads as false, so ads show until a flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);
        // The info dialog pauses the countdown and animation; the timer stays paused until the
        // resume button is pressed.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(M7.this);


            }
        });
        // Content of this step: its name, description, GIF asset, video id and the name of the
        // following step, which voice prompts announce.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        // Obtener una referencia al ImageView
        ImageView imageView = findViewById(R.id.image);

        // Cargar la nueva imagen desde los recursos y establecerla en el ImageView
        imageView.setImageResource(R.drawable.clases_06);

        // Mostrar el nombre del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        // Obtener una referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array for the view; a failed read leaves the
        // view empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Local copies that the detail listener below captures and passes as extras.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video = ejercicioVideo;
        // Obtener una referencia al ImageView
        ImageView imageView2 = findViewById(R.id.ejer7);

        // Cargar la nueva imagen desde los recursos y establecerla en el ImageView
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjerci = (LinearLayout) findViewById(R.id.info);
        infoEjerci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the step, so the countdown is halted when the
                // user returns here.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video);

                startActivity(i);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Step length is fixed at 20 seconds.
        duration = Integer.parseInt("20");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // We have a Monthly subscription.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Set up the bottom banner
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume clears both flags, cancels any older timer so two never run at once, and
                // starts a fresh one from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the saved remainder
                // instead of the full duration.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down from 100 to 0: with duration 20 the divisor is
                            // 200, so 20000 ms left gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();

                    }
                }.start();
                // Voice prompts are on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textopause = getResources().getString(R.string.sn_weiter);
                    String message = textopause;

                    ttsManager.initQueue(message);

                }


            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops on its next tick, which leaves
                // timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textopause = getResources().getString(R.string.sn_pause);
                    String message = textopause;

                    ttsManager.initQueue(message);

                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the old timer cancels on its next tick; the
                // step then swaps to P7 with no transition animation and is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textopause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    String message = textopause + nombre;

                    ttsManager.initQueue(message);

                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead works like the previous button, but the prompt names the
                // following step and P15 is opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textopause = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    String message = textopause + nombre;

                    ttsManager.initQueue(message);

                }
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog also pauses the step; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text link to the app's store page through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it visibly shrinks from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Inicializacion clase TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First countdown over the full 20000 ms; each tick shows whole seconds left, so 14999 ms
        // displays as 14.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {


                onCountdownFinish();


            }
        }.start();

        // Preload an ad in the background on app startup.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Check whether the mInterstitialAd is loaded or not.
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another is requested, so a later exit has one
        // loading or ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Start preloading a new interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes a countdown halted by onStop by clicking the resume button in code; the first
        // start after onCreate finds the flag false and skips this.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running when the screen is hidden gets flagged for automatic
        // resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance creates and shows the close dialog; the close and continue buttons only
     * dismiss it, and exit leaves the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this task's activities before the workout screen
                    // Clase6Nivel1Entreno3 is started afresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // We have a Monthly subscription.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // No monthly subscription: show the interstitial ad.
                        mInterstitialAd.show();
                    }
                    // Marks the step as canceled so a timer still pending stops without updating
                    // views.
                    isCanceled = true;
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


    /**
     * Runs when a countdown ends: it empties the bar, optionally plays the whistle ("pito") and
     * speaks the next step's name, then replaces this screen with P15.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Reproducir sonido pitido.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textopause = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            String message = textopause + nombre;

            ttsManager.initQueue(message);


        }


        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }


    /**
     * The request registers DEVICE_ID as a test device before the banner loads it.
     */
    private void setUpBottomBanner() {
        // Construct a request to put at the bottom banner placement.

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner's lifecycle follows the activity's own: it resumes, pauses and is destroyed
        // along with it.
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


    /**
     * Used both for the first preload in onCreate and for the reload after each close.
     */
    private void requestNewInterstitial() {
        // Request a new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
