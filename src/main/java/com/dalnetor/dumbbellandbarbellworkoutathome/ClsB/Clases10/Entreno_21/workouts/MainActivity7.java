/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and looping
 * GIF, counts down 35 seconds on a progress bar and timer text, then moves on to the next pause
 * screen. Two flags, isPaused and isCanceled, are shared by every button handler and by the
 * countdown, which checks them on each 100 ms tick and cancels itself when either is set. The
 * continue button builds a new timer from the last saved timeRemaining. onStop pauses a running
 * countdown and onStart resumes it by clicking the continue button. Whistle and spoken cues follow
 * default preferences, and ads show unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Exercise texts are set once in onCreate; ejercicioNext is spoken when leaving for the next
     * screen, and the others are passed to the detail screen.
     */
    String ejercicioVideo, ejercicioName, ejercicioDesc,ejercicioGif, ejercicioNext;

    private GifImageView gifImageView;
    private TextView textView;

    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //texto a voz clase
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; the countdown uses it both for the total milliseconds and for
     * the progress divisor.
     */
    private int duration;

    /**
     * Either flag being true stops the countdown at its next tick; isCanceled is also set when the
     * screen is being left for good, so onStop does not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts the countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Name of the private preferences file (mode 0) holding boolean subscription flags keyed by
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";//subscripcion

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String valueKey) {
        return getPreferenceObject().getBoolean(valueKey, false);
    }

    /**
     * commit writes synchronously, blocking the calling thread until the flag is stored.
     */
    public void saveSubscribeItemValueToPref(String valueKey, boolean value) {
        getPreferenceEditObject().putBoolean(valueKey, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Activar orientacion Vertical

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m3_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_10);
        ejercicioGif = "barra_m3_10.gif";
        ejercicioVideo = "E3_Kr-3FZwE";

        ejercicioNext = getResources().getString(R.string.barra_m3_10);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because the view takes a byte array; if the asset
        // cannot be opened or read, the exception is dropped and no animation plays.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //variables para información
        final String titu = ejercicioName;
        // Final copies so the anonymous click listener below can capture them for the intent
        // extras.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        //imagen abajo
        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //info al hacer click
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen stops the animation and sets isPaused, so the
                // countdown cancels itself and waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //Acerca del orden del texto a voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //duración del ejercicio
        duration = Integer.parseInt("35");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog leaves isPaused true; nothing here restarts the timer,
                // so the user resumes with the continue button.
                new DialogInfoClase9Entreno10(MainActivity7.this);
            }
        });

        // mostramos el banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the stored monthly flag is true; when it is false the
        // banner is set up and an ad is requested.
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

        //Botón continuar
        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ponemos el gifImageView iniciar el play
                gifImageView.startAnimation();


                //nuestro booleano cambia a false cuando presionamos  (Continuar)
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a tick saved in timeRemaining. Any earlier timer is
                // cancelled first, so this one takes over the countdown.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Setting either flag makes the timer cancel itself on its next tick,
                        // within about 100 ms.
                        if (isPaused  || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first countdown below, so a resumed timer
                            // continues the bar from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on ticks that were not cancelled, so the value never
                            // includes time spent paused.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues are on unless the "voz" preference is set to false; the same check
                // guards every announcement in this class.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Botón PAUSA
        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detenemos y congelamos el GIF
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag stops the countdown; the timer cancels itself on its next tick,
                // and timeRemaining keeps its last value for the continue button.
                isPaused = true;
            }
        });

        //Botón PAUSA anterior ejercicio
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the countdown stops and onStop, which runs after finish,
                // does not mark the screen for resuming.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(text);
                }

                //IrANTERIOR EJERCICIO
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

        //Botón PAUSA siguiente ejercicio
        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same sequence as the left button but toward Pause_8, the screen the end of the
                // countdown also opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(text);
                }

                //Ir SIGUIENTE EJERCICIO
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //Botón cerrar ventana
        ImageView ventana =  findViewById(R.id.buttonClose);
        ventana.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //dialogo de cerrar rutina
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //BOTÓN COMPARTIR
        ImageView mShare =  findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing here keeps the countdown from running while the share chooser covers the
                // screen.
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Plain-text send intent through a chooser, carrying the app's store page address
                // as its text.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

// Reloj
        // GET PROGRESS BAR _ RELOJ
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end as progress drops.
        progressBar.setRotation(180);//invertir rotación de la barra
        textView = (TextView) findViewById(R.id.timer);

        //leemos texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // 35 × 1000 = 35000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration * 1000; // 35 seconds
        long countDownInterval = 100; // 0.1 second

        // First countdown, started as soon as the screen is created; the continue button's timer
        // repeats the same tick logic.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The text shows whole seconds by integer division, and progress is the share
                    // of the full duration left: with duration 35 the divisor is 350, so 35000 ms
                    // gives 100, and 17500 ms gives 50 with 17 on the text.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Intersticial load
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){

        super.onStart();

        // Restarts the GIF each time the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Resumes a countdown that onStop interrupted by running the continue button's handler,
        // which rebuilds the timer from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){

        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish: clears the bar, plays the whistle unless "pito" is
     * false, announces the next exercise, then opens Pause_8 and closes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        //Ir SIGUIENTE EJERCICIO
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Loads a banner ad with the test device registered; the listener callbacks do nothing.
     */
    private void setUpBottomBanner(){

        final AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }


    /**
     * This callback and the two below forward the screen's lifecycle to the banner, so its ad
     * pauses and resumes with the screen and is released on destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Each call builds a new request with the test device and starts loading it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {

        AdRequest adInterRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adInterRequest);
    }

    /**
     * Exit-confirmation dialog, built and shown by its constructor; the close and continue buttons
     * only dismiss it, leaving isPaused true so the countdown waits for the continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back also dismisses it, with the same
            // effect as the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the workout's main screen and, when the monthly flag is
                    // false, calls show on the interstitial; isCanceled is set before finish so
                    // onStop does not plan a resume.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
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
