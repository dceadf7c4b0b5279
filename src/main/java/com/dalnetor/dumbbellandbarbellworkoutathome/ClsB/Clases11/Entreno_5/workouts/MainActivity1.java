/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown with a seconds label and a progress bar, then hands over
 * to the Pause_2 rest screen. The countdown is driven by a helper CountDownTimer whose ticks write
 * timeRemaining. Pausing only sets isPaused or isCanceled, the next tick cancels that timer, and
 * Continue builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to suspend
 * and restart a running countdown across visibility changes. Voice prompts and a whistle follow
 * the default preferences "voz" and "pito", ads follow subscription flags kept in a separate
 * preference file, and leaving goes through the inner DialogCerrarRutina.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields so every timer instance, lifecycle method and button
 * listener shares one view of whether the exercise is running.
 */
public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Exercise length in seconds, set once in onCreate; it is also the divisor of the progress
     * formula, so it must not be zero.
     */
    private int duration;

    /**
     * Text appended to the rest announcement that is spoken when moving on to the pause screen.
     */
    String ejercicioNext;
    /**
     * Name, description, GIF asset file name and video identifier of the exercise, forwarded to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Voice
    private TTSManager ttsManager = null;

    //Preferencias
    private SharedPreferences sharedPref;

    //Suscripciones
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private file (mode 0), separate from the default
     * preferences that hold the sound options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any id never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Id) {
        return getPreferenceObject().getBoolean(Id, false);
    }
    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String Id, boolean value) {
        getPreferenceEditObject().putBoolean(Id, value).commit();
    }

    //Anuncios
    private AdView mBottomBanner;
    /**
     * Passed to every banner and interstitial request as the registered test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    /**
     * Set by any button that interrupts the exercise; a running timer only notices it on its next
     * tick, up to 100 ms later, and then cancels itself.
     */
    private boolean isPaused = false;

    /**
     * Set when the exercise is being left; Continue clears it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds from a tick that was allowed to run; it starts at 0, so
     * a resume before the first tick builds a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart restarts it; a
     * countdown the user had already paused is not resumed automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Orientación vertical
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicios propios de la actividad
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        // Opened from the assets folder below, so the name must match an asset file exactly.
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_1);
        //Imagen repeticion
        ImageView imageView16 = findViewById(R.id.image);
        imageView16.setImageResource(R.drawable.clases_b_16);
        //Titulo
        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);
        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory and handed over as bytes; if it cannot be opened the
        // exception is ignored and the view shows no animation while the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Informacion del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //IMAGEN
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses first, so isPaused is already true when onStop runs,
        // resumeOnStart stays false and the user must press Continue on return.
        linearLayout.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this );

        //Tiempo
        String tiempo = "35";
        // Seconds of work: 35 here, which gives a 35000 ms countdown below.
        duration = Integer.parseInt(tiempo);

        ImageView imageViewInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is created only for its effect; the countdown stays paused
                // after it closes.
                new DialogInfoClase16(MainActivity1.this);
            }
        });

        //Si no ha suscripto mostrar banner de Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden, and the biyearly and yearly checks lead to the same GONE state.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isususcribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isususcribe) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubsc = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubsc) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Boton De Pausa
        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause button only flips isPaused; the timer cancels itself on its next tick,
                // leaving timeRemaining at the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.sn_pause);
                    // ttsManager is assigned later in onCreate, which still completes before any
                    // click can be delivered.
                    ttsManager.initQueue(help);
                }
                isPaused = true;

            }
        });

        //Boton De Continuar
        ImageView buttoncontinuar = (ImageView) findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is needed because the old one cancels itself on pause; with 21400 ms
                // left it starts there and the label shows 21.
                long millisInFuture = timeRemaining;
                // The previous timer is cancelled before the field is overwritten, since
                // afterwards it could no longer be reached.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Once paused or canceled, a tick cancels the timer without touching
                        // timeRemaining, so the value from the previous tick is what Continue
                        // resumes from.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 21400 ms gives
                            // 61.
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
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(help);
                }
            }
        });

        //Boton De Atras para cerrar
        ImageView Atras = (ImageView) findViewById(R.id.left);
        Atras.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close button and the back key, this path also sets isCanceled;
                // Continue clears it again if the user stays.
                final DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //Boton De Siguiente para pausar
        ImageView buttonsiguiente = (ImageView) findViewById(R.id.right);
        buttonsiguiente.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the rest screen without finishing this activity, unlike the
                // normal end of the countdown, which finishes it.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String help = getResources().getString(R.string.pausa);
                    help = help + ejercicioNext;
                    ttsManager.initQueue(help);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation so the rest screen appears
                // directly.
                overridePendingTransition(0, 0);

            }
        });

        //Abrir diálogo para cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link to this app through the system chooser, pausing
                // the exercise first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,	"https://play.google.com/store/apps/details?id="
                        +"com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be found before the first timer starts below, because every tick writes
        // to them; the half-turn rotation flips the direction in which the bar drains.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Voice output is set up here and used by the buttons and onCountdownFinish whenever "voz"
        // is true.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created: 35 s in 100 ms ticks, with
        // the label using integer division, so 34999 ms shows 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

        // Create the InterstitialAd and set the adUnitId.

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId (getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // Set the AdListener.
        mInterstitialAd.setAdListener (new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts at creation so it can be ready when the user leaves
        // through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by simulating a press on Continue reuses its timer rebuild and also replays
            // the resume voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and remembered; if it was already paused or
        // canceled, nothing is scheduled to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never closes the screen directly; leaving happens only
        // through the dialog's exit button or the end of the countdown.
        final DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // Función para que se pause cuando comience el descanso
    private void onCountdownFinish() {
        // Called by whichever timer reaches zero: it clears the bar, plays the whistle and the
        // rest announcement as the preferences allow, then replaces this screen with Pause_2.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String help = getResources().getString(R.string.pausa);
            help = help + ejercicioNext;
            ttsManager.initQueue(help);
        }
        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this exercise from the back stack, so returning from the rest screen
        // does not land here again.
        finish();
    }

    //Anuncios
    private void setUpBottomBanner() {
        // Banner requests carry the test device id; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice (DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdClosed() {}
                    @Override
                    public void onAdLoaded() {}
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers a layout without the banner
        // view.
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

    //Anuncio interstitial
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice (DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    //Dialogo para cerrar
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed from outside; like the close and
            // continue buttons, that leaves the countdown paused until Continue on the main screen
            // is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to the Clase11ActivityEntreno5 list, shows an interstitial only
                    // when the monthly flag is false, marks the exercise canceled and finishes
                    // this screen.
                    Intent intent = new Intent(MainActivity1.this.getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(intent);

                    //Mostrar anuncio intersisial
                    boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribe) {
                        boolean isususcribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isususcribe) {
                            boolean isSubsc = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Muestrar anuncio interstisial
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish() so that any tick still arriving cancels
                    // its timer instead of updating the views or reaching onCountdownFinish.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
