/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF loaded from assets and a forty-second circular countdown, then moves to the next screen when
 * time runs out. A CountDownTimer starts in onCreate and again from the continue button. Every
 * tick checks the shared isPaused and isCanceled flags, so the pause, exit and navigation buttons
 * stop it only by setting those flags, while timeRemaining records where to resume. onStop and
 * onStart use resumeOnStart to halt and restart a running countdown, spoken cues go through
 * TTSManager when the "voz" preference is on, and ads show only when the monthly subscription flag
 * under PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Passed as the test device to both ad request builders, the banner and the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default shared preferences, read only for the "voz" spoken-cue and "pito" whistle switches,
     * which both count as true when unset; this is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar, since each progress unit
     * covers duration * 10 milliseconds.
     */
    private int duration;
    /*ADS*/
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Polled by every timer tick: once this or isCanceled is true, the next tick cancels the
     * timer, so stopping takes at most one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button rebuilds the timer from
     * this value, and it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, and cleared by onStart when it resumes
     * it.
     */
    private boolean resumeOnStart = false;
    /*EXTRAS*/
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and the application context is used, so the store is not tied to
        // this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never stored reads as false, so such a user is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);

    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();

    }


    /*ON CREATE*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the GIF and sets isPaused so the countdown halts on its next tick while
                // the info dialog is open; it stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno5 dialog1 = new DialogInfoClases5Nivel1Entreno5(M9.this);
            }
        });


        /*EXTRAS*/
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);
        /*IMAGE PRINCIPAL*/
        ImageView image;
        image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        /*TITULO*/
        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*GIF*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory before being handed to the view; if the asset
            // cannot be opened or read, the exception is ignored and the countdown still runs
            // without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException ex) {
        }
        /*IMAGE AYUDA*/
        final String tituloEjercicio = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer9;
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);


        /*INFO EJERCICIOS*/
        final LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused first, and because isPaused is already true, onStop will
                // not arm a resume, so the timer stays stopped after returning from the detail
                // screen.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", tituloEjercicio);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*Para rellenar el circulo progressbar*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Forty seconds, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; otherwise it is hidden, and
        // the nested biyearly and yearly checks hide it again.
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();

        }else{
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }


        }

        /*continuar*/
        final ImageView continuar;
        continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any existing timer before building the new one keeps two timers from
                // ticking at once and writing timeRemaining together.
                long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The 100 ms interval sets both how quickly a pause takes effect and how finely
                // timeRemaining is recorded.
                countDownTimer = new CountDownTimer(tiempo, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            /*Para rellenar el circulo progressbar*/
                            long time = millisUntilFinished;
                            // Progress is remaining milliseconds divided by duration * 10: with 40
                            // seconds that is 40000 / 400 = 100 at the start, 20000 / 400 = 50
                            // halfway, and it reaches 0 at the end.
                            int mSecondsPassedTotal = (int) (time / (duration * 10));
                            progressBar.setProgress(mSecondsPassedTotal);
                            // Updated only on running ticks, so after a pause it holds the last
                            // value shown and the countdown resumes from there.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue plays only when "voz" is true, and that is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });
        /*pausa*/
        final ImageView pausa;
        pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                isPaused = true;
            }
        });

        /*atras*/
        ImageView buttonAtras;
        buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick and
                // keeps onStop from arming a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    // The spoken text is the pausa string followed directly by this exercise's own
                    // name.
                    String siguiente = M9.this.ejercicioName;
                    ttsManager.initQueue(mensaje + siguiente);
                }
                Intent k = new Intent(M9.this, P9.class);
                startActivity(k);
                // Disables the transition animation, and finish removes this screen so back does
                // not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*next*/
        ImageView buttonNext;
        buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String siguiente = M9.this.ejercicioNext;
                    ttsManager.initQueue(mensaje + siguiente);
                }
                Intent k = new Intent(M9.this, P10.class);
                startActivity(k);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /*Salir*/
        ImageView salir;
        salir = findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once, and the countdown is paused while it
                // is open.
                M9.DialogCerrarRutina dialog = new M9.DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Compartir*/

        ImageView share;
        share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        /*progress*/
        progressBar = findViewById(R.id.progressBar); // Inicialización del ProgressBar
        // Rotated half a turn so the circle drains in the opposite direction from the default
        // drawing.
        progressBar.setRotation(180.0f);
        // Initialize the TextView for the timer
        textView = findViewById(R.id.timer);
        // Created after the listeners are registered; clicks and timer callbacks only arrive after
        // onCreate returns, so it exists before any of them uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 = 40 * 1000 = 40000 ms.
        long countDownInMilliSeconds = duration * 1000;
        long tiempo = countDownInMilliSeconds;
        // This first timer starts as soon as the screen is created, with no button press needed.
        countDownTimer = new CountDownTimer(tiempo, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    /*Para rellenar el circulo progressbar*/
                    long time = millisUntilFinished;
                    int mSecondsPassedTotal = (int) (time / (duration * 10));
                    progressBar.setProgress(mSecondsPassedTotal);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here and reloaded in onAdClosed after each display, so an ad
        // is requested again for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /*ESTO LO USAMOS PARA PARAR EL GIF AL IR A SEGUNDO PLANO O MINIMIZAR LA APP*/
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one and a return from the detail
        // screen.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which rebuilds the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user paused
        // stays paused after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further ticks may arrive to notice isPaused while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /*ESTO ES PARA MOSTRAR EL DIALOG DE CERRAR Y PAUSAR A LA VEZ*/
    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; it opens the close dialog and pauses the
        // countdown.
        M9.DialogCerrarRutina dialog = new M9.DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*AL FINALIZAR LA CUENTA ATRAS*/
    private void onCountdownFinish() {// Vaciamos nuestro progress bar
        // Empties the bar, plays the whistle if "pito" is on, speaks the pausa string plus the
        // next exercise name, then replaces this screen with P10 without animation.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String siguiente = M9.this.ejercicioNext;
            ttsManager.initQueue(mensaje + siguiente);
        }
        Intent i = new Intent(M9.this, P10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each banner request carries the test device; the listener callbacks below are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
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

    /*cerrar actividad ventana*/
    private class DialogCerrarRutina {
        /**
         * The whole dialog is built and shown in the constructor, so callers only create an
         * instance. It is cancelable, and both the close icon and the continue button only dismiss
         * it, leaving the countdown paused until continue is pressed on the main screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button  buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the same task
                    // before C5N1E5 is launched; the interstitial is shown only when the monthly
                    // flag is false.
                    M9.this.finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C5N1E5.class);
                    startActivity(i);
                    if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        mInterstitialAd.show();
                    }else{
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Marks the countdown as cancelled so any remaining tick stops the timer.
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers the view not being
        // found.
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
    private void requestNewInterstitial() {
        // Builds a fresh request with the test device each time the interstitial is loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
