/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown with a progress bar and seconds text, then plays a whistle
 * and/or speech and moves to Pause_12. The countdown comes from CountDownTimer objects whose
 * onTick checks the shared isPaused and isCanceled flags and saves timeRemaining. Pausing
 * therefore only sets a flag, and resuming builds a new timer from the saved time. The buttons
 * either pause the screen (details, info, share, close dialog) or leave it for Pause_11 or
 * Pause_12. When the monthly subscription flag in the MyPrfDB preferences file is true, the bottom
 * banner is not loaded and the interstitial is not shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences holding the "voz" switch for speech and the "pito" switch for the
     * whistle. Both are read with a default of true, so sound stays on unless a false value was
     * saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate. It is used both for the starting time and
     * as the divisor in the progress math.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Pausing works by setting isPaused: a running timer sees the flag on its next tick (within
     * 100 ms) and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, exit dialog). Only the Continue button
     * clears it, together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a live tick, which Continue restarts from. It stays 0 until
     * the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it. A screen the user had
     * already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Fixed in onCreate. ejercicioNext equals ejercicioName here because both read the same string
     * resource.
     */
    String  ejercicioName, ejercicioNext, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private GifImageView gifImageView;

    /***
     * You have to set this DEVICE_ID to get ads in your Test device
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Subscription flags live in their own private file, PREF_FILE, apart from the default
     * preferences used for the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never saved, so a user with no stored purchase is treated
     * as unsubscribed and sees ads.
     */
    public  boolean getSubscribeItemValueFromPref(String subscribeItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, value);
        editor.commit();
    }
    public static final String PREF_FILE = "MyPrfDB";





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
// Historias Interna
        // Asegúrate de obtener los datos correctos según el identificador de la subcategoría de la historia
        ejercicioName = getResources().getString(R.string.barra_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_1);
        // The asset file name opened below; the same name is passed on to the detail screen.
        ejercicioGif = "barra_m8_1.gif";
        ejercicioVideo = "EM6dZSEsgFk";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        ImageView imagehistoria = (ImageView) findViewById(R.id.image);
        imagehistoria.setImageResource(R.drawable.clases_b_05);
// Historias Interna



        TextView TextViewNombre =  findViewById(R.id.titulo);
        TextViewNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById( R.id.gifImageView);

        // The whole GIF is read into memory because GifImageView takes a byte array. If opening or
        // reading throws IOException, the catch leaves the view without animation and onCreate
        // carries on.
        try {
// Get the input stream, which will be our GIF file, from the assets folder
            InputStream stream = getAssets().open(ejercicioGif);

// Convert byte array from InputStream. Apache's IOUtils is pretty handy for that (org.apache.commons.io)
            byte[] bytes = IOUtils.toByteArray(stream);

// Set the bytes on gifImageView
            gifImageView.setBytes(bytes);

// Start the animation
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

// Detalle Ejercicio
        final  String  titu  =  ejercicioName;
        final  String  des =  ejercicioDesc;
        final  String  g =  ejercicioGif;
        final  String  v =  ejercicioVideo;
        ImageView callActivityButton = findViewById(R.id.ejer11);
        callActivityButton.setImageResource(R.drawable.ic_tool_8);

        LinearLayout callDetailActivityButton = findViewById(R.id.info);
        // Stops the GIF and pauses the timer before opening details. Nothing resumes it on return,
        // so the user has to tap Continue.
        callDetailActivityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);

                intent.putExtra("video", v);
                startActivity(intent);
            }

        });
// Detalle Ejercicio



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds, parsed from a string literal.
        duration = Integer.parseInt("35");

// InfoClases
        ImageView callinfoclases = findViewById(R.id.buttonInfoClases);
        callinfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the same way as the details button; the dialog gets this activity as its
                // context.
                new DialogInfoWeider(MainActivity11.this);
            }
        });

 // Anuncio
        //setup the bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is false, the banner is loaded; when it is
        // true, the banner is hidden, and the nested biyearly and yearly checks only set GONE
        // again.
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
 // Anuncio

// Botones
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are cleared before the timer is built so that the new timer's first
                // tick passes its check instead of cancelling itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is started from the saved remaining time, after the old one is
                // cancelled.
                long time = timeRemaining;
                // Cancelling the previous timer keeps two timers from writing timeRemaining and
                // the views at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration times 10. With 35 s,
                            // 35000 / 350 gives 100 at the start and 17500 / 350 gives 50 halfway,
                            // while the text shows 17500 / 1000 = 17.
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

                // The cue is spoken only when "voz" is true. ttsManager is assigned later in
                // onCreate, but listeners only run after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(itemToSpeak);
                }
            }




        });


        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(itemToSpeak);
                }
                // Only the flag changes here. The timer stops itself on its next tick, and
                // timeRemaining keeps the last value for Continue.
                isPaused = true;

            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer rather than update
                // the views of an activity that is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak = getResources().getString(R.string.pausa);
                    String itemToSpeak1 = ejercicioName;
                    ttsManager.initQueue(itemToSpeak + itemToSpeak1);
                }
                // Going back leads to Pause_11. overridePendingTransition(0, 0) removes the switch
                // animation, and finish takes this screen off the back stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });



        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak = getResources().getString(R.string.pausa);
                    String itemToSpeak1 = ejercicioNext;
                    ttsManager.initQueue(itemToSpeak + itemToSpeak1);
                }
                // Skipping forward leads to Pause_12, the same screen reached when the countdown
                // ends.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        ImageView               buttonBackEntreno = findViewById(R.id.buttonClose);
        buttonBackEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is paused whichever dialog button is then chosen.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
// Botones



// Progreess
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Set up here, before the first timer can reach onFinish, which speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000L = 35000 ms; the long literal keeps the multiplication in long.
        final long timeLeftInMillis = duration * 1000L;

        // First timer, with a 100 ms interval. It uses the same update-or-cancel logic as the
        // timer rebuilt by Continue.
        countDownTimer = new CountDownTimer(timeLeftInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el ProgressBar con el tiempo restante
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
 // Progreess

 // Pubblicidad Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        // After an interstitial is closed, a new one is requested so a later exit can show a fresh
        // ad. One is also requested right away below.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
 // Pubblicidad Interstitial
    }

    /**
     * Exit confirmation dialog, built and shown inside its constructor. Creating the object is
     * enough, and no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon, leaving the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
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
                    // Exit returns to the Clase10ActivityEntreno16 screen before the ad is shown.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno16.class);
                    startActivity(intent );
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // This activity is finished below. The flag stops its timer so it does not
                    // jump to Pause_12 in the background.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The timer stays paused until the screen's own Continue
            // button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first launch, so the GIF plays again after returning.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarting goes through Continue's click handler, so the timer is rebuilt from
            // timeRemaining and the "voz" cue is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for auto-resume. It is cancelled now rather than on its
        // next tick, since the screen is no longer visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it opens the exit dialog
        // and pauses.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
// MAIN
    private void onCountdownFinish() {
        // Called from onFinish of either timer. It resets the bar because the last tick can leave
        // a value above 0; for example, 400 ms gives 400 / 350 = 1.
        progressBar.setProgress(0);// Establecer el progreso de la barra de progreso en 0
        if (sharedPref.getBoolean("pito", true)) {// Reproducir un sonido si está habilitado
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {// Reproducir un mensaje de voz si está habilitado
            String itemToSpeak1 = getResources().getString(R.string.pausa);
            String itemToSpeak = ejercicioNext;
            ttsManager.initQueue(itemToSpeak1 + itemToSpeak);
        }
        // Always goes to Pause_12, the same target as the right button, then finishes this screen.
        startActivity(new Intent(this, Pause_12.class));// Iniciar la actividad Pause_12
        overridePendingTransition(0, 0);
        finish();
    }


 // Pubblicidad and function Banner
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the request; the listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // findViewById returns null when the layout lacks the view, so each lifecycle forward
        // checks for null first.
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
     * Each call loads a new ad into the same InterstitialAd object, which is used by both onCreate
     * and onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
// Pubblicidad and function Banner
}
