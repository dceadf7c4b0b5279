/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF from assets and a 35-second countdown with a progress bar, then moves to a pause screen when
 * time runs out or the user skips. Every button and lifecycle callback steers the countdown
 * through two shared flags, isPaused and isCanceled, while timeRemaining keeps the last ticked
 * value so the continue button can rebuild a timer from it. Spoken cues and a whistle are each
 * gated by a switch in the default preferences. A bottom banner and an interstitial ad are loaded
 * unless a subscription flag in a separate preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds a single exercise: its strings, asset names and the two pause screens it leads to are
 * fixed in onCreate and the button handlers.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Set once in onCreate from resources and literals; ejercicioNext is spoken after the pause
     * cue when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioGif;

    /**
     * Default preferences, read for the "voz" key that gates text-to-speech and the "pito" key
     * that gates the whistle, both treated as on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Each timer reads these on every tick and cancels itself when either is true; isCanceled
     * marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, written only inside onTick while running; continue starts a new timer of
     * exactly this length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so onStart can restart it by simulating a
     * tap on continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds (35), also the divisor that turns remaining milliseconds into a
     * progress value.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Separate file holding subscription flags keyed by product id, distinct from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String proId) {
        return getPreferenceObject().getBoolean(proId, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String proId, boolean value) {
        getPreferenceEditObject().putBoolean(proId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Establecer la orientacion de las pantallas
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Vinculado con el layout

        setContentView(R.layout.activity_clase_ejercicio_superset);
        //Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        // The GIF file name is resolved against the app's assets in the try block below.
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";
        ejercicioNext = getResources().getString(R.string.man_m2_9);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //definimos titulo en pantalla
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //definimos la imagen
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array for GifImageView; if it can't be opened or
        // read, the IOException is swallowed, no bytes are set and the screen continues without
        // the GIF.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //Definimos el material necesario para el ejercicio
        ImageView tool = (ImageView) findViewById(R.id.ejer11);
        tool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses through the flag only; on return nothing resumes,
        // because isPaused is already true when onStop runs, so the user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intentInfo = new Intent(MainActivity11.this, DetailActCls.class);
                intentInfo.putExtra("titulo",title);
                intentInfo.putExtra("desc",desc);
                intentInfo.putExtra("gif",gifName);
                intentInfo.putExtra("video",videoId);
                startActivity(intentInfo);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Definir Timer, 35 seg
        duration = Integer.parseInt("35");
        //Boton informacion
        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the same way as the info panel before building the super-set info dialog.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(MainActivity11.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag: when it is true the banner is hidden
        // and never loaded, whatever the other two flags hold; otherwise an ad is requested.
        boolean getSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (getSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean getSub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (getSub) {
                mBottomBanner.setVisibility(View.GONE);
                boolean getS = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (getS) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Botón Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue rebuilds the countdown from timeRemaining. Example: paused at 17400 ms, so a
        // new 17400 ms timer starts, the text shows 17 and progress resumes at 17400 / 350 = 49.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Realizamos la acción de animación del gif y el temporizador
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the previous timer and builds a fresh one from the saved
                // remaining time.
                long mili = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mili, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, skip and close work only through these flags. The timer cancels
                        // itself on its next tick, up to 100 ms after a pause, skip or close sets
                        // them.
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of duration: millis / (35 * 10) = millis /
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50; integer division
                            // truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Written only while running, so a pause keeps the value from the last
                            // live tick.
                            timeRemaining = millisUntilFinished;
                        } else {
                            //Aquí se para el temporizador por acción del usuario
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Aquí para el temporizador en automatico a 0
                        onCountdownFinish();
                    }
                }.start();
                //Si el comando de voz está activo se ejecuta el comando "weiter"
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        //Botón pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pauses by flag only; the timer cancels itself on its next tick and timeRemaining keeps
        // its value for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Inserto el sonido al hacer clic en el botón de pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });
        //Botón siguiente ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        // Forward skip: isCanceled stops the timer, and finish removes this screen so back does
        // not return to it.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Inserto el sonido del botón siguiente
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nextEjer = ejercicioNext;
                    // The cue text is the pause string joined directly to the next exercise name.
                    ttsManager.initQueue(pausa+nextEjer);
                }
                //Para el la siguiente pantalla
                Intent goPause = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(goPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Botón ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        // Backward skip mirrors the forward one but goes to Pause_11 and announces this exercise's
        // name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //Inserto el sonido del botón anterior
                if (sharedPref.getBoolean("voz", true)) {
                    //Insertar el comando pausa
                    String pausa = getResources().getString(R.string.pausa);
                    String prevEjer = ejercicioName;
                    ttsManager.initQueue(pausa+prevEjer);
                }
                Intent goPause = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(goPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Botón de cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the close dialog and pauses; leaving the dialog through its X or continue button
        // keeps isPaused true, so the countdown resumes only through continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Botón de compartir la app
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then opens a system chooser to send the store address as plain text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; the handlers use it only when clicked, after
        // onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity11.this);

        //Duración

        int duration = this.duration * 1000;

        // First run of the countdown, with the same tick logic as the timer continue builds.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity11.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded now and reloaded after each close, so an ad may be ready when the user exits
        // through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }


    /**
     * On the first start resumeOnStart is false, so only the animation restarts; after a stop that
     * interrupted a running timer, continue is clicked programmatically.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //Animación al iniciar
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered: if the user had paused or was leaving,
        // resumeOnStart stays false and the timer is not restarted on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so no tick runs while stopped, rather than waiting for the next
            // tick to see isPaused.
            countDownTimer.cancel();
        }
        //Animación al parar
        gifImageView.stopAnimation();
    }

    //En caso de Back botón
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the same close dialog as the close button and
        // pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Shared end path for a completed countdown: resets progress, plays the optional whistle and
     * speech, then replaces this screen with Pause_12.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        //Inserto el sonido del pito si está activada en el preference
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true)){
            //Insertar el comando pausa y el nombre del siguiente ejercicio
            String pausa = getResources().getString(R.string.pausa);
            String nextEjer = ejercicioNext;
            ttsManager.initQueue(pausa+nextEjer);
        }
        //Redirección a la siguiente pantalla
        startActivity(new Intent(this,Pause_12.class));
        overridePendingTransition(0,0);
        finish();
    }
    //Cuadro de dialogo personalizado

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context ){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it like the X and continue buttons, leaving
            // the routine paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine's list screen, shows the interstitial only when the monthly
            // flag is false, sets isCanceled so a running timer cancels itself, then finishes this
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));
                    boolean getSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (getSubscribed) {
                        boolean getSub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (getSub) {
                            boolean getS = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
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

    //Los métodos de Anuncios AdMob
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device.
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

    /**
     * The banner follows the activity's resume, pause and destroy; the null check guards a layout
     * where the view was not found.
     */
    @Override
    public void onResume() {
        super.onResume();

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

    //Anuncios intersticiales AdMob
    private void requestNewInterstitial() {
        // Builds a new request on each call, first from onCreate and then after each interstitial
        // is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
