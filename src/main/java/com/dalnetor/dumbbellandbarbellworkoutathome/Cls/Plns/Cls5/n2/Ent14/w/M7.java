/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets, and
 * counts down 35 seconds with a text readout and a progress bar. When the countdown ends or skip
 * is pressed it moves on to P8, while the back arrow goes to P7. Every button pauses or stops the
 * countdown through the shared isPaused and isCanceled flags, which each timer tick checks before
 * cancelling itself. A resume builds a new timer from timeRemaining. Spoken cues and the whistle
 * follow default-preference switches, and banner and interstitial ads follow subscription flags
 * kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Registered as a test device on both ad requests built here, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //SESION
    public static final String PREF_FILE = "MyPrfDB";

    //SHARED KEYS
    private SharedPreferences sharedPref;

    // SOUND
    private TTSManager ttsManager = null;

    // Ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken cue when the countdown ends or skip
     * is pressed.
     */
    String ejercicioNext;

    //CUENTA ATRAS
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * The timers are stopped through these flags: each onTick checks them and calls cancel(), so a
     * pause takes effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button builds a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it by
     * simulating a tap on the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used as the base of the progress divisor.
     */
    private int duration;

    //AD
    private InterstitialAd mInterstitialAd;

    //AD bottom-Banner
    private AdView mBottomBanner;

    //GifImageView
    private GifImageView gifImageView;

    /**
     * Subscription flags live in the PREF_FILE store opened in private mode (0), apart from the
     * default preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait forced, turning the device does not recreate the activity and restart the
        // countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused, so the countdown cancels itself on its next tick, then
        // constructs DialogInfoClases5Nivel2Entreno14 with this activity.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases5Nivel2Entreno14 infoDial = new DialogInfoClases5Nivel2Entreno14(M7.this);


            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView imagenTool = findViewById(R.id.image);
        imagenTool.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from the assets folder into a byte array; if the asset cannot be
        // opened the exception is swallowed and the view shows no animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the anonymous listener below, sent to the detail screen as the
        // "titulo", "desc", "gif" and "video" extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView img7 = findViewById(R.id.ejer7);
        img7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // isPaused is already true when onStop runs for the detail screen, so resumeOnStart stays
        // false and the user must press continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) switches; both are
        // read with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs for 35 * 1000 = 35000 ms.
        int segundos = Integer.parseInt("35");
        duration = segundos;

        //Ad baner-bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, otherwise a banner
        // ad is requested. The nested biyearly and yearly checks lead to the same hidden state.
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


        // Asigna el método onClick al botón de inicio
        ImageView btnStart = findViewById(R.id.continuar);
        // Clears both flags, cancels any timer still held and starts a fresh one from
        // timeRemaining rather than reusing the cancelled one.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanuda la cuenta regresiva con el tiempo restante
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer built at the end of onCreate.
                        if (!isPaused && !isCanceled) {
                            // Actualiza el texto con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // progress is the percentage of time left: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 gives 50 and 349 gives
                            // 0.
                            progressBar.setProgress(progress);
                            // Actualiza la variable timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancels from inside the tick once either flag is set; timeRemaining
                            // keeps the value from the last running tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The spoken resume cue plays when "voz" is true or was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });

        // Asigna el método onClick al botón de pausa
        ImageView btnPause = findViewById(R.id.pausa);
        // Pause only sets isPaused; the timer cancels on its next tick, and continue resumes from
        // the saved timeRemaining.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausa la cuenta regresiva

                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }


                isPaused = true;


            }
        });

        // Asigna el método onClick al botón de volver
        ImageView left = findViewById(R.id.left);
        // Both flags are set so that the next tick calls cancel(); then P7 is started with no
        // transition animation and this activity finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la cuenta regresiva
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    // The R.string.pausa text is joined directly to the exercise name, with no
                    // separator added here.
                    String frase = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(frase);
                }


                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Asigna el método onClick al botón de skip
        ImageView btnSkip = findViewById(R.id.right);
        // Leads to P8 like onCountdownFinish, but without the whistle and without resetting the
        // progress bar.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la cuenta regresiva
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(frase);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogCerrarRutina constructor builds and shows the dialog, so no reference
                // is kept.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M7.this);


                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crea un nuevo intento para compartir contenido
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store listing address through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                // Inicia la actividad para compartir contenido
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Obtén una referencia al ProgressBar y al TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar fills from the opposite end, so the shrinking percentage
        // draws down from that side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializa el motor de texto a voz
        ttsManager = new TTSManager();
        // The listeners above use textView, progressBar and ttsManager, which are only assigned
        // here; this works because click events are delivered only after onCreate returns.
        ttsManager.init(this);


        // Inicia la cuenta regresiva
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el texto con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Actualiza la variable timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Loaded here and requested again each time one is closed, so an ad can be ready for the
        // exit path in DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so only the GIF is
        // started.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener, so resuming rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one already paused by the user stays
        // paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly: it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M7.this);


        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from a timer's onFinish, that is when a countdown runs out without having been
     * cancelled.
     */
    private void onCountdownFinish() {
        // Resetea la barra de progreso a cero
        progressBar.setProgress(0);

        // Reproduce el sonido de finalización de la cuenta regresiva
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays when "pito" is true or was never stored.
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(frase);
        }
        // Same P8 navigation as skip: no transition animation, and this activity finishes.
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation. All work happens in the constructor, which ends by showing the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way the close icon and
            // the continue button do, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // C5N2E14 is started before the ad is shown. isCanceled stops the timer on its
                    // next tick, and this activity is then finished.
                    startActivity(new Intent(getApplicationContext(), C5N2E14.class));

                    // Same rule as the banner: the interstitial is shown only when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; the countdown stays paused until the screen's continue button is
            // pressed.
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
     * The banner is requested with the test device registered; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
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
        // Banner lifecycle calls are forwarded, guarded against a null view.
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
     * Builds a fresh request on each call, both at the end of onCreate and from the interstitial's
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        // Request a new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
