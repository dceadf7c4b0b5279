/*
 * Runs one timed exercise screen: it shows the exercise title, an image and a looping GIF from
 * assets, and counts down from 35 seconds on a text view and a progress bar. When the countdown
 * ends, it announces the next exercise and opens the Pause_14 screen. The info, pause, share,
 * close and arrow buttons, plus the stop/start lifecycle, all steer the countdown through the
 * shared isPaused and isCanceled flags, with the last tick saved in timeRemaining so a new timer
 * can pick up from there. Banner and interstitial ads load only when the monthly subscription flag
 * in the private preference file is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * progressBar, textView and ttsManager are assigned near the end of onCreate, after the click
     * listeners are registered; the listeners only read them when a click or tick happens, by
     * which point onCreate has finished.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read on every tick; setting either one makes the running timer cancel itself
     * on its next tick, which happens within 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; the continue button starts a fresh timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it by
     * simulating a continue click.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; used both for the timer length (duration * 1000 ms) and as the
     * divisor that turns the remaining milliseconds into progress.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    // Preference File
    public final static String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Get the Object for Get Preference
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags and is separate
        // from the default preferences used for the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    // Get the Preference Editor Class Object for add values to preference
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0).edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means a rotation does not recreate the activity, so the running
        // timer is not restarted by it.
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

// Colocar nombre y descripción del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        //Añadir el nombre del archivo GIF del ejercicio
        ejercicioGif = "barra_m3_12.gif";
        //Añadir el ID del video
        ejercicioVideo = "mIqi3sd2oDY";
        //Colocar el nombre del ejercicio siguiente
        ejercicioNext = getResources().getString(R.string.barra_m3_12);
        // Añadir imagenes de los músculos y herramientas
        ImageView image_m = findViewById(R.id.image);
            image_m.setImageResource(R.drawable.clases_b_03);
        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);


            // Añadir gif del ejercicio
            gifImageView = findViewById(R.id.gifImageView);
            // The GIF bytes are read fully into memory before being handed to the view; if the
            // asset cannot be opened, the exception is swallowed and the view simply stays without
            // animation.
            try {

                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                } catch (IOException ex) {
            }
// Añadir imagenes de los músculos y herramientas
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String ejercicio = ejercicioGif;
        final String ejecucion = ejercicioVideo;
        ImageView ejercicio0 = findViewById(R.id.ejer13);
                ejercicio0.setImageResource(R.drawable.ic_tool_8);
        //Abrir descripción de ejercicio

        LinearLayout info = findViewById(R.id.info);
        // Opening the details screen only sets isPaused, so the timer cancels itself on its next
        // tick; the countdown then waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Acción para abrir descripción del ejercicio aquí
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", ejercicio);
                intent.putExtra("video", ejecucion);
                startActivity(intent);
            }
        });


        // The default preferences store the "voz" (voice) and "pito" (whistle) switches, and both
        // default to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: 35 gives a 35000 ms countdown, and progress = millis / 350, which runs from 100
        // at the start down to 0.
        duration = Integer.parseInt("35");

//Acción para abrir dialogo información aquí
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity13.this);

            }

        });

// Para evitar Anuncios a los usuarios subscritos-----------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the branch: if it is true the banner is hidden, and the
        // nested biyearly and yearly checks only set GONE again; if it is false the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }



        }else {
            setUpBottomBanner();
        }



        //Acción para para continuar
        ImageView buttoncontinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by cancelling any existing timer and building a new one from timeRemaining,
        // because a cancelled timer is not restarted; the flags are cleared first so the new
        // timer's ticks are not cancelled straight away.
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: at 17500 ms remaining, 17500 / 350 = 50,
                            // so the bar shows half; the text shows 17500 / 1000 = 17, since whole
                            // seconds are truncated.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Announces the resume through text to speech only when the voice setting is on or
                // has never been set.
                if (sharedPref.getBoolean("voz", true)) {

                    String sonidos = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sonidos);
                }

            }
        });
        //Acción para pause aquí
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing sets only isPaused; the timer cancels itself on its next tick and keeps the last
        // timeRemaining for the continue button.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String sonidos =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sonidos);
                }
                isPaused = true;

            }
        });
        //Acción para ir al ejercicio anterior

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving stops the timer's ticks, so onFinish cannot
                // also fire and open a second pause screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String sonidos = getResources().getString(R.string.pausa);
                    sonidos += ejercicioName;
                    ttsManager.initQueue(sonidos);
                }
                // Pause_13 is the screen before this exercise; overridePendingTransition(0, 0)
                // turns off the transition animation, and finish() removes this screen from the
                // back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Acción para ir al siguiente ejercicio

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String sonidos = getResources().getString(R.string.pausa);
                    sonidos += ejercicioNext;
                    ttsManager.initQueue(sonidos);
                }
                // Same screen that onCountdownFinish opens, so skipping ahead and letting the time
                // run out lead to the same place.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Acción para cerrar rutina aquí
        ImageView buttonClose_1 = (ImageView) findViewById(R.id.buttonClose);
        buttonClose_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog object builds and shows the dialog in its constructor; the
                // countdown is paused while it is open.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //---Share button--
        ImageView button3 = (ImageView) findViewById(R.id.buttonShare);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Shares a plain-text store link built from the app's package name through the
                // system chooser.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // TTS is initialised here, before the first countdown starts, so that later announcements
        // have an engine to queue on.
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        // First countdown of the screen, ticking every 100 ms; its tick and finish logic is the
        // same as the timer built by the continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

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

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
// Para anuncio Intersticial----------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built on the application context, and its unit id comes from string
        // resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close means the next show() call has a fresh ad to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    // Animate
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first start as well as on return; resumeOnStart is false at first launch, so
        // only the animation starts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener to rebuild the timer from timeRemaining and
            // repeat the resume announcement.
            findViewById(R.id.continuar).performClick();
        }
    }
// Stop gif
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume; a countdown
        // paused by the user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses the countdown, and
        // leaving happens only through the dialog's exit button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called from either timer's onFinish, which fires only if no pause or cancel flag stopped the
     * timer earlier.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle plays unless the "pito" setting is set to false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String sonidos = getResources().getString(R.string.pausa);
            sonidos += ejercicioNext;
            ttsManager.initQueue(sonidos);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Only called when the monthly subscription flag is false; the request registers the device id
     * constant as an ad test device.
     */
    private void setUpBottomBanner() {
        //Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Load ads into Banner Ads.
        mBottomBanner.loadAd(adRequest);
        //Set the AdListener.
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty, so loading or closing the banner triggers no
            // further action.
            public void onAdLoaded() {

            }
            public void onAdClosed() {

            }
        });
    }
    /**
     * Banner lifecycle calls are passed on through these methods; the null checks cover the period
     * before the view is looked up in onCreate.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Para anuncio Intersticial------------------------------------
    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner request; it is called once from onCreate
        // and again after every interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Diálogo de cerrar rutina

    private class DialogCerrarRutina {

        //Inicio del diálogo cerrar rutina aquí
        private DialogCerrarRutina(final Context context) {
            // All of the dialog's setup happens in this constructor, which ends by showing the
            // dialog, so callers only need to create the object.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses the dialog, like the close and
            // continue buttons; none of these resume the countdown.
            dialog.setCancelable(true);

            // A transparent window background lets the rounded shape of the custom layout show
            // through.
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
                public void onClick(View view) {
                    // The exit button opens the routine list screen first, then finishes this
                    // screen once the ad step is done.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno3.class);
                    startActivity(intent);
                    // Para ejecutar anuncios si no se ha subscrito---
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                }


                        }  }else {
                        // Shown only when the monthly flag is false; show() presents the
                        // interstitial if one has finished loading.
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any running timer's ticks before finish(), so no
                    // pending onFinish can open the next pause screen afterwards.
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

            // Shown from the constructor; both the dialog's close button and its continue button
            // only dismiss it, leaving the countdown paused until the screen's continue button is
            // pressed.
            dialog.show();
        }
    }

}
