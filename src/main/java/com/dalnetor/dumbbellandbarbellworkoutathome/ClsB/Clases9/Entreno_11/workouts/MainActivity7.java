/*
 * Runs one timed exercise screen in a workout sequence: it shows an animated GIF from assets,
 * counts down a fixed duration with a text label and a progress bar, and can announce events by
 * voice. The flags isPaused and isCanceled are shared by every button handler, the lifecycle
 * methods and both timer instances. A running timer stops itself on its next tick once either flag
 * is set, and timeRemaining lets a new timer resume from that point. When the countdown ends, or
 * the user taps an arrow, the screen opens the matching pause screen and finishes. Banner and
 * interstitial ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single exercise screen; its timer state lives in fields so the click listeners, lifecycle
 * callbacks and timer callbacks can all read and change it.
 */
public class MainActivity7 extends AppCompatActivity{

    /**
     * Values handed to the detail screen; ejercicioName is also spoken when moving to the previous
     * exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it is multiplied by 1000 for the timer and by 10 for the
     * progress scale.
     */
    private int duration;
    /**
     * Name of the private preferences file read by the subscription helpers, separate from the
     * default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Created in onCreate after all listeners are attached; the handlers that speak run only on
     * clicks or ticks, after it is set.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close, back and the arrows; a running timer cancels itself on its
     * next tick when this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through an arrow or exit, so the old timer never writes to the views again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button starts its new timer
     * from this. It stays 0 until a tick has run, and a timer built from 0 runs straight to
     * finish.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running countdown is interrupted, so onStart can resume it by
     * simulating a play tap.
     */
    private boolean resumeOnStart = false;
    /**
     * Passed to both ad request builders in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Returns the preferences file that holds the subscription state
     **/
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens the same PREF_FILE with mode 0 (private) and returns a fresh editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Builds the screen, attaches every handler, and then starts the first timer and ad loads;
     * ttsManager and the views used by the timer are assigned before the timer starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_9);;
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_9);
        ejercicioGif = "barra_m8_9.gif";
        ejercicioVideo = "psuFzZ1UwhE";
        ejercicioNext = getResources().getString(R.string.barra_m8_9);
        // Final copies let the info listener capture these values for the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView herramienta = findViewById(R.id.ejer7);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // can't be opened, the exception is swallowed and the view shows nothing.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = null;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Opening details pauses the countdown. It stays paused after returning until play is
        // tapped, because onStop only resumes timers that were running.
        LinearLayout ol = findViewById(R.id.info);
        ol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The receiving screen must read these exact extra keys: "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 35 seconds, totalDuration is 35000 ms and the progress divisor is 350.
        duration = Integer.parseInt("35");

        //CUADRO DIALOGO CON INFO DE LA CLASE
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Creating the dialog object is enough to show it; the handler only has to pause the GIF
        // and timer.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  /**CUANDO PULSO EL BOTON DE STOP**/
                isPaused = true;
                DialogInfoClase9Entreno11 dialogBirthday = new DialogInfoClase9Entreno11(MainActivity7.this);
            }
        });


        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides ads here: when it is true, every branch hides the banner;
        // when it is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ //check monthly item is subscribed
            mBottomBanner.setVisibility(View.GONE);    //Hide the ADs
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();    //If not subscribe then call Bottom banner method
        }

        /**FLECHA PLAY**/
        ImageView flechaPlay = findViewById(R.id.continuar);
        // Resumes by replacing any existing timer with a new one that starts from timeRemaining,
        // after clearing both flags so its ticks are not ignored.
        flechaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();    /**CUANDO PULSO EL BOTON DE PLAY**/
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                // Cancels the old timer so two timers never tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 to 0: millis / (duration*10) with 35 s gives
                            // 35000/350 = 100 at start, 17500/350 = 50 halfway, and 0 at the end.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            // Saved on every unpaused tick so the next play resumes from here, to
                            // within one tick.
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
                //SI EL USUARIO PRESIONA PLAY SI VOZ ES SELECCIONADA LEER FRASE
                if (sharedPref.getBoolean("voz", true)) {
                    String texto =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        /**FLECHA PAUSE**/
        ImageView flechaPausa = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer stops itself at its next tick, which also leaves
        // timeRemaining at the last shown value.
        flechaPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();    /**CUANDO PULSO EL BOTON DE PAUSE**/
                //SI EL USUARIO PRESIONA PAUSA SI VOZ ES SELECCIONADA LEER FRASE
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoPausa);
                }
                isPaused = true;
            }
        });

        //FLECHA IZQUIERDA
        ImageView izquierda = findViewById(R.id.left);
        // Goes back to the previous rest screen. Both flags are set so the old timer's remaining
        // ticks cancel it instead of touching this finishing screen.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;      /**PARA PARAR EL TIMER**/
                isCanceled = true;
                //SI EL USUARIO CAMBIA DE EJERCICIO SI VOZ ES SELECCIONADA LEER FRASE
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausaVoz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausaVoz + ejercicioName);
                }
                // A zero-duration transition makes the switch to the pause screen instant, and
                // finish removes this screen from the back stack.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //FLECHA DERECHA
        ImageView derecha = findViewById(R.id.right);
        // Skips ahead to the same rest screen that a finished countdown opens, announcing
        // ejercicioNext.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //SI EL USUARIO CAMBIA DE EJERCICIO SI VOZ ES SELECCIONADA LEER FRASE
                if (sharedPref.getBoolean("voz", true)) {
                    String textoPausaVoz = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(textoPausaVoz + ejercicioNext);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        //CERRAR RUTINA
        ImageView close = findViewById(R.id.buttonClose);
        // The dialog shows itself on construction; pausing here means closing it with X or
        // Continue leaves the timer stopped until play is tapped.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrar = new MainActivity7.DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();  /**CUANDO PULSO EL BOTON DE STOP**/
                isPaused = true;
            }
        });

        // Share application
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown like info does; the chooser title is a fixed English
        // string.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();  /**CUANDO PULSO EL BOTON DE STOP**/
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        //girar el progreso (animacion)
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, since ticks and finish may speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // Comienza la cuenta atras (timer)
        final long totalDuration = duration * 1000;
        // The first timer runs from the full duration; the play button later replaces it with one
        // built from timeRemaining.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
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


        //INTERTICIAL AD
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later exit can show a loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                    requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }


    /**
     * Runs after onCreate and on every return to the foreground; it restarts the GIF and resumes
     * the countdown only when onStop interrupted a running one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the tap reuses the play handler, including its voice prompt, instead of
            // duplicating the timer setup.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was running gets marked for resumption; one already paused by the user
     * stays paused when the screen comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the exit dialog and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new MainActivity7.DialogCerrarRutina(this);
        gifImageView.stopAnimation();  /**CUANDO PULSO EL BOTON DE STOP**/
        isPaused = true;
    }

    /**
     * Confirms leaving the routine; the constructor builds, wires and shows the dialog, so callers
     * never keep a reference.
     */
    private class  DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses the dialog like Continue, leaving the
            // timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContiner = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout's class screen, shows an interstitial only when the
                    // monthly flag is false, marks the timer canceled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                    //MOSTRAR ANUNCIO SI NO HAY SUSCRIPCION MENSUAL
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //check monthly item is subscribed
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        }else{
                            mInterstitialAd.show();
                        }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //continuar con la rutina
            buttonContiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //called when the timer is finished
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textoPausaVoz = getResources().getString(R.string.pausa);
            ttsManager.initQueue(textoPausaVoz + ejercicioNext);
        }
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * builds and loads the banner ad
     */

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * onResume, onPause and onDestroy forward the lifecycle to the banner; the null checks cover
     * the case where onCreate has not assigned it.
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
     * Starts loading the next interstitial; it is called at the end of onCreate and again after
     * each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
