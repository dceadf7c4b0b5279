/*
 * Runs one timed exercise step of a workout screen. It shows the exercise name, a gif read from
 * assets and a 35-second countdown with a seconds label and a progress bar. The play, pause and
 * arrow handlers and the lifecycle callbacks share the isPaused and isCanceled flags and
 * timeRemaining. A running timer cancels itself on its next tick once either flag is set, and play
 * builds a new timer from the stored remaining time. The end of the countdown and the right arrow
 * both open Pause_4, the left arrow opens Pause_3, and each of these finishes this screen. Spoken
 * cues, the whistle and the ads depend on stored settings and subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    // Constantes
    public static final String PREF_FILE = "MyPrfDB";// fichero de preferencias
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Filled in onCreate from string resources and fixed values. They are passed to the detail
     * screen and spoken in the voice cues; ejercicioNext names the exercise announced before
     * moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set to 35 in onCreate. It scales both the first timer's length (duration * 1000 ms) and the
     * progress formula in onTick.
     */
    private int duration; // duration of countdown timer in seconds

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Either flag being true makes the next onTick of the current timer cancel it instead of
     * updating the display, so setting a flag is how every handler here stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by an active tick. The play button starts a fresh timer from
     * this value, so a pause followed by play continues where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes it automatically
     * and a countdown paused by the user stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, separate from the
     * default preferences read for the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never stored, so without a saved subscription the ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.barra_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
        ejercicioGif = "barra_m1_1.gif";
        ejercicioVideo = "0O0t3Ajkv4A";
        ejercicioNext = getResources().getString(R.string.barra_m1_6);

        // PASO DE LA IMAGEN DE LA CLASES
        ImageView Imagen = (ImageView) findViewById(R.id.image);
        Imagen.setImageResource(R.drawable.clases_b_08);

        // PASO DEL TITULO DE LA CLASES PASANDO EL NOMBRE DEL EJERCICIO
        final String titulo = (ejercicioName);
        TextView txtEjercicio = (TextView) findViewById(R.id.titulo);
        txtEjercicio.setText(titulo);

        // PASO DEL GIF DE LA CLASES PASANDO SOLO EL NOMBRE GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is caught and the screen carries on with
        // no animation; the stop and start calls made later on gifImageView still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String desc = (ejercicioDesc);
        final String gif = (ejercicioGif);
        final String video = (ejercicioVideo);

        ImageView Ejercicio = (ImageView) findViewById(R.id.ejer3);
        Ejercicio.setImageResource(R.drawable.ic_tool_8);

        //Muestra la descripción del ejercicio.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Sets isPaused before leaving for the detail screen, so the running timer cancels on its
        // next tick. On return, the countdown stays stopped until play is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);

                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });

        // Default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle).
        // Both are read with a default of true, so they are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        // Muestra la descripción de la clase.
        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity3.this);
            }
        });

        //Si la subscripcion no esta activa muestra el banner inferior.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, whatever the
        // biyearly and yearly flags hold; when it is false, setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else { setUpBottomBanner(); }

        // AL PULSAR PLAY/PAUSA SE INICIALIZA
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Also used by onStart through performClick to resume after the activity was stopped, so
        // any change here affects that path too.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer so that two timers never tick together and overwrite
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percentage of time left. For example, with duration 35 the
                            // divisor is 350: at 35000 ms progress is 100, at 17500 ms it is 50,
                            // and the label shows 17500 / 1000 = 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but clicks only arrive after onCreate
                // returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String sndws = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sndws);
                }
            }
        });

        // AL PULSAR PAUSA SE PARA
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only sets isPaused; the timer itself is cancelled by its own next tick, which also
        // leaves timeRemaining at the last shown value for play to use.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sndwp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sndwp);
                }
                isPaused=true;
            }
        });

        // AL PULSAR ANTERIOR VUELVE A LA PAUSA ANTERIOR
        ImageView left = (ImageView)findViewById(R.id.left);
        // isCanceled stops the current timer on its next tick before the screen finishes. The
        // spoken cue joins the "pausa" text with the current exercise name.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTitulo = getResources().getString(R.string.pausa);
                    String softitulo = ejercicioName;
                    String textoTitulo = textTitulo + softitulo;
                    ttsManager.initQueue(textoTitulo);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Sin animación
                finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        // Same steps as the left arrow, but it announces the next exercise and opens Pause_4,
        // which is the same target as the end of the countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTitulo = getResources().getString(R.string.pausa);
                    String softitulo = ejercicioNext;
                    String textoTitulo = textTitulo + softitulo;
                    ttsManager.initQueue(textoTitulo);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //Sin animación
                finish();
            }
        });

        //Muestra el cuadro de dialogo de salir de la rutina.
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        // The dialog is built and shown in its constructor, so creating the object is all that is
        // needed; pausing keeps the countdown from ending while the dialog is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Comparte la app con otras apps.
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // These views must be found before the first timer starts below, because onTick writes to
        // both of them.
        progressBar = findViewById(R.id.progressBar);
        // With the bar turned 180 degrees, the falling progress value (100 down to 0) is drawn
        // from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity3.this);

        // CREA LA CUENTA ATRÁS Y AL FINALIZAR FUNCIÓN
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so a later show() in the exit dialog has a fresh
        // one to display.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    // restarts the gif animation when the activity becomes visible
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick, so each stop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // stops the gif animation when the activity is no longer visible
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A countdown the user paused or cancelled is left as it
        // is and does not resume on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly. It opens the exit dialog and pauses the countdown;
     * leaving happens only through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // notifies user when it finished
    private void onCountdownFinish() {
        // hide progressbar at end of timer
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String textTitulo = getResources().getString(R.string.pausa);
            String softitulo = ejercicioNext;
            String textoTitulo = textTitulo + softitulo;
            ttsManager.initQueue(textoTitulo);
        }

        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //Sin animación
        finish();
    }

    /**
     * Inner class, so its click handlers can reach the activity's startActivity, finish, the ads
     * and isCanceled directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// Quita el título del dialogo
            // A cancelled or dismissed dialog leaves isPaused set by the caller, so the countdown
            // stays stopped until the user presses play.
            dialog.setCancelable(true);// Si puede ser cancelado
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// Pone el fondo transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);// Pone el fondo del dialog

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Al salir lo lleva al activity de la clase.
            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the class screen first; the interstitial is then shown only when the
                    // monthly subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so that no further tick or
                    // onCountdownFinish runs after this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Called from onCreate only when there is no monthly subscription. It builds a request with
     * the test device id and loads it into the banner.
     */
    private void setUpBottomBanner() {
        AdRequest areq;
        areq = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(areq);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner field is assigned in onCreate before any of these callbacks run, and it is
     * resumed, paused and destroyed along with the activity's own lifecycle.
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

    /**
     * Called once at creation and again after every close of the interstitial; each call loads a
     * new ad with the same test device request.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
