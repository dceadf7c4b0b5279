/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 35 seconds on a text label and a progress bar, and then moves on to a pause screen.
 * The countdown, every button and the lifecycle callbacks share the isPaused, isCanceled and
 * timeRemaining fields. Pausing stops the timer at its next tick, and resuming builds a new timer
 * from the last ticked value. Voice announcements and the whistle depend on flags in the default
 * preferences. Ads are skipped or shown depending on subscription flags kept in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed as the test device on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set once in onCreate. It sets both the starting length of the
     * first timer and the scale of the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the preference file that holds the subscription flags. This is a different store
     * from the default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private boolean isPaused = false; //variable que indica si el conteo está pausado
    private boolean isCanceled = false; //variable que indica si el conteo se canceló
    private long timeRemaining = 0; //variable que almacena el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it just once and
     * leaves a pause the user chose in place.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled from resources and constants in onCreate, then read by the info button, the
     * announcements and the navigation handlers.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView Image = (ImageView) findViewById(R.id.image);
        Image.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If reading
        // fails, the exercise simply shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif); // Nombre del archivo GIF en la carpeta "assets"
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin GIF si no se puede leer el archivo
        }

        //BOTÓN INFORMACIÓN
        final String title = ejercicioName;
        // Final copies so the anonymous info listener can capture them.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout cajaInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise details stops the GIF and sets isPaused, so the timer cancels
        // itself on its next tick and stays stopped until Continuar is pressed.
        cajaInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Iniciar la actividad de detalles del ejercicio
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 35-second duration, so the first timer runs 35 × 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF and countdown are paused before the info dialog object is built for this
                // activity.
                DialogInfoWeider cdd = new DialogInfoWeider(MainActivity3.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when the monthly flag is false is a banner request sent.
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

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume the GIF when the play button is clicked
                gifImageView.startAnimation();

                // Reanudar el conteo y establecer isPaused en false
                isPaused = false; // Establecer isPaused en false
                isCanceled = false; // Establecer isCanceled en false

                // Crear un nuevo objeto CountDownTimer con el timeRemaining almacenado
                long startTime = timeRemaining;
                // Resuming builds a fresh timer from the last ticked value, after the earlier
                // timer is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks come every 100 ms. The onTick and onFinish bodies match those of the first
                // timer, so a resumed countdown draws and finishes the same way.
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar runs 0 to 100 in steps of duration×10 ms. With 35 s the step
                            // is 35000/100 = 350 ms, so 17500 ms left gives 17500/350 = 50, and
                            // the label shows 17500/1000 = 17.
                            int progress = (int)(millisUntilFinished / ((duration * 1000) / 100));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar timeRemaining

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
                // The voice switch defaults to on when no preference is stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(enunciado);
                }
            }
        });

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause the GIF when the stop button is clicked
                gifImageView.stopAnimation();

                // Pausing only raises the flag. The running timer notices it on its next tick
                // (within about 100 ms) and cancels itself, and timeRemaining keeps the last
                // ticked value.
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(enunciado);
                }

                // Pausar el conteo y establecer isPaused en true
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so no further tick updates the views and onStop will not
                // arrange a resume. The announcement names the current exercise.
                isPaused = true;
                isCanceled = true;
                // Verificar si la opción está activada antes de reproducir el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.pausa);
                    String tts_enunciado_pausa= ejercicioName;
                    ttsManager.initQueue(enunciado+tts_enunciado_pausa);
                }
                // Going left opens Pause_3. The transition animation is turned off and this screen
                // is finished, so it is not kept on the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                // Verificar si la opción está activada antes de reproducir el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String enunciado = getResources().getString(R.string.pausa);
                    String tts_enunciado_next= ejercicioNext;
                    ttsManager.initQueue(enunciado+tts_enunciado_next);
                }
                // Going right announces ejercicioNext and opens Pause_4, which is the same
                // destination the countdown reaches when it ends.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                finish();
            }

        });


        //BOTÓN CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses the GIF and countdown while the confirmation dialog built in
                // DialogCerrarRutina is up.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTÓN COMPARTIR
        ImageView buttoShare = findViewById(R.id.buttonShare);
        buttoShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses first, then offers a plain-text message through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // These views are looked up before the first timer is created because its onTick writes to
        // them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the shrinking value drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are registered but before any click
        // or onStart can reach its initQueue calls.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        //inicia el contador
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / ((duration * 1000) / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar timeRemaining

                } else {
                    // A raised flag makes the timer stop itself, so onFinish is not reached while
                    // paused or after leaving the screen.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resume the GIF when the activity starts
        gifImageView.startAnimation();
        // On first start resumeOnStart is false and only the GIF restarts. After a stop that
        // interrupted a running countdown, clicking Continuar rebuilds the timer from
        // timeRemaining and plays the resume announcement.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused and marked for resume. A pause the
        // user chose keeps isPaused true and is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pause the GIF when the activity stops
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same close confirmation as the close button
        // and pauses the exercise.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from either timer's onFinish when the countdown runs out. It empties the bar,
     * optionally whistles and speaks, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle switch defaults to on, like the voice switch.
        if (sharedPref.getBoolean("pito", true)) {
            //play the sound for buzzer
            SoundPool.playWhistle(getApplicationContext());
        }
        // Verificar si la opción está activada antes de reproducir el texto
        if (sharedPref.getBoolean("voz", true)) {
            String enunciado = getResources().getString(R.string.pausa);
            String tts_enunciado_pausa= ejercicioNext;
            ttsManager.initQueue(enunciado+tts_enunciado_pausa);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Desactivar la animación de transición
        finish();
    }

    //dialog que cierra la rutina cdd
    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less dialog with a transparent background. Its close and
         * continue buttons only dismiss it, and the exercise stays paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so dismissing by back or outside touch also leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exiting returns to Clase10ActivityEntreno12 and then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno12.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the nested checks only read the other flags and show nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so no timer tick touches the views while the
                    // activity is finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    /**
     * Loads the bottom banner with a request that lists the test device. Its listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); //TEST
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
        // Banner lifecycle calls are forwarded from this activity's own callbacks and skipped when
        // the banner view is null.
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
     * Used both for the first load in onCreate and after each close, so the same interstitial
     * object is reloaded each time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, which opens the named subscription file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String pref_subs_item) {
        return getPreferenceObject().getBoolean(pref_subs_item, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String pref_subs_item, boolean value) {
        getPreferenceEditObject().putBoolean(pref_subs_item, value).commit();
    }
}
