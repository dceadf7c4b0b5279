/*
 * Shows a rest screen before the next exercise: it fills in the title, an animated GIF from assets
 * and some icons, then runs a 60-second countdown that updates a text and a progress bar every 100
 * ms. When the countdown finishes, it plays a whistle and/or speaks the exercise name, depending
 * on preferences, and opens MainActivity8 as a fresh task. Each button that pauses or leaves only
 * sets isPaused or isCanceled, and the running timer reads those flags on its next tick. The
 * continue button builds a new timer from timeRemaining, and onStop/onStart reuse that path
 * through resumeOnStart. The bottom banner and the interstitial appear only when none of the three
 * subscription flags in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Created in onCreate; its listener loads a new ad after each close, so a later show has one
     * ready.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest built in this class as the test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name and ejercicioName are both read from the same string resource; the first is
     * spoken when going back, the second on finish or when going forward.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by info, share, close, back-press, pause and the arrow buttons; cleared only by the
     * continue button. The timer reads it on every tick.
     */
    private boolean isPaused = false;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by the arrow buttons and the exit choice of the close dialog. Unlike a plain pause, it
     * also stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0; // Variable to store remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags; the "voz" and "pito" settings come from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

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
     * A missing key reads as false, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously before returning; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        editor.commit();
    }


    /**
     * Either hidden or loaded in onCreate; onPause, onResume and onDestroy forward the lifecycle
     * to it.
     */
    private AdView mBottomBanner;

    /**
     * Builds the screen in order: views and info, subscription check for the banner, the countdown
     * started immediately, then the button listeners and the interstitial.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BLOQUEAR ORIENTACION
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //ESPECIFICAR QUE LAYOUT USAR
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //DATOS DEL EJERCICIO
        ejercicio0Name = getResources().getString(R.string.man_m2_5);
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        //TITULO SEGUN EJERCICIO
        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        // GIF SEGUN EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try{
            // Reads the whole asset into memory; if it cannot be opened, the view stays empty and
            // setup continues.
            byte[] imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }

        // METER ICONO DE RUTINA
        ImageView ej8 = findViewById(R.id.ejer8);
        ej8.setImageResource(R.drawable.ic_ejercicios);
        ej8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // IMAGEN CON TEXTO DE EJERCICIO
        ImageView imgTxt = findViewById(R.id.image);
        imgTxt.setImageResource(R.drawable.clases_b_09);

        //RELIZAR ACCION DE INFO DE EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // The timer stops on its next tick. Because isPaused is already true when onStop runs,
        // coming back from the detail screen does not resume automatically; the user must press
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //PAUSAR ANIMACION Y CUENTA ATRÁS
                gifImageView.stopAnimation();
                isPaused = true;

                //LANZAR NUEVO ACTIVITY
                Intent int19 = new Intent(Pause_8.this, DetailActCls.class);

                //ENVIAR EXTRAS
                int19.putExtra("titulo", titulo);
                int19.putExtra("desc", desc);
                int19.putExtra("gif", gif);
                int19.putExtra("video", video);
                startActivity(int19);

            }
        });

        //CODIGO PARA ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner; the order of checks does not change the
        // result.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // CAMBIAR TEXTO EN PANTALA DE PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TEMPORIZADOR
        String dur = "60";
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds.
        duration = Integer.parseInt(dur);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);
        // 60 × 1000 = 60000 ms total.
        final long millisInFuture = duration * 1000;

        //AÑADE INFORMACION DE LOS EJERCICIOS
        //INFORMACION DE LOS EJERCICIOS
        ImageView infoEjercicios = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialogClass = new DialogInfoClase9Entreno2(Pause_8.this);
            }
        });

        //INICIAR SI O SI LA CUENTA ATRÁS
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf((millisUntilFinished) / 1000));
                    // Maps the remaining time to 0–100: ms / (60 × 10) = ms / 600, so 60000 gives
                    // 100, 30000 gives 50 and 599 gives 0. The text above truncates to whole
                    // seconds, so 59999 shows "59".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar tiempo restante
                } else {
                    // The pause button never stops the timer directly. On the next tick, at most
                    // about 100 ms later, it sees a flag and cancels itself, leaving timeRemaining
                    // at the last value shown.
                    this.cancel(); // Pausar la cuenta atrás
                }
            }

            // Runs only if the timer was never cancelled. The sound and voice are queued before
            // the next screen opens, and finishAffinity removes this activity and those below it
            // in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that MainActivity8 is about to show.
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent int11 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(int11);
                overridePendingTransition(0, 0);
                finishAffinity(); // Cerrar actividad sin dar opción a volver atrás
            }
        }.start();

        //CLOSE BUTTON
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses first, then offers the store link as plain text through the system
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareString = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareString);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //BOTON DE CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        // The flags are cleared before the new timer starts so its onTick is not cancelled at
        // once. The old timer is cancelled first because, if continue is pressed while it is still
        // running, two timers would tick and both could reach onFinish. Example: paused at 42300
        // ms, so the new timer counts down from 42300 and the bar restarts at 70.
        continuar.setOnClickListener(v -> {
            //DECIR CONTINUAR SI ESTA ACTIVADO EL TTS
            if (sharedPref.getBoolean("voz", true)){
                String ejercicio = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(ejercicio);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Reanudar la cuenta atrás desde el tiempo restante
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Uses the same tick and finish logic as the first timer; duration is unchanged, so
            // the progress scale matches.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf((millisUntilFinished) / 1000));
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished; // Guardar tiempo restante
                    } else {
                        this.cancel(); // Pausar la cuenta atrás
                    }
                }

                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio = ejercicioName;
                        ttsManager.initQueue(ejercicio);
                    }
                    progressBar.setProgress(0);
                    Intent int11 = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(int11);
                    overridePendingTransition(0, 0);
                    finishAffinity(); // Cerrar actividad sin dar opción a volver atrás
                }
            }.start(); // Reanudar la cuenta atrás
        });

        //HACER PAUSA
        ImageView pause = findViewById(R.id.pausa);
        // The "voz" key defaults to true, so the pause word is spoken unless the user has turned
        // voice off.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //PAUSAR la cuenta atrás y gif
                gifImageView.stopAnimation();
                isPaused = true;
                //cambiar voz
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        //BOTON HACIA ATRÁS
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving so the running timer cancels itself and cannot
                // open MainActivity8, and onStop does not schedule a resume. finish() is used here
                // rather than finishAffinity, so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true; //CANCELAR TODO TIPO DE CUENTAS ATRÁS

                //cambiar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                //IR AL EJERCICIO ANTERIOR
                Intent int11 = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(int11);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON HACIA ADELANTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flag handling as the back arrow; it leads to the same screen that onFinish
                // opens, just without waiting.
                isPaused = true;
                isCanceled = true; //CANCELAR TODO TIPO DE CUENTAS ATRÁS
                //cambiar voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                //IR AL EJERCICIO SIGUIENTE
                Intent int11 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(int11);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cargar anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start, including the first. If onStop paused a running timer, this
     * simulates a tap on continue, which also speaks the continue word when voice is on and
     * rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running timer is handled here: it is cancelled directly and marked for resume. If the
     * screen was already paused by a button, it stays paused after returning.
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
     * Replaces the default back navigation with the confirm dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //GENERACION DE PUBLICIDAD INTERSTICIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //GENERACION DE BANERS
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pauses the banner while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy()
    {
        // Destroying the banner releases it together with this screen.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * All the work happens in the constructor, which builds the dialog, wires its three buttons
     * and shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like the close and continue buttons, and none
            // of them clears isPaused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonGoOn = (Button) dialog.findViewById(R.id.buttonContinuar);

            //cerrar el pUp
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //salir (mostrar publi)
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen and then, for users with none of the three
                    // subscription flags, shows the interstitial before this screen closes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));

                    //Publicidad intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // The flag keeps the countdown from opening MainActivity8 once the user has
                    // chosen to leave. The dialog and this activity are closed after it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //continuar entrenando
            buttonGoOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until continue is pressed
                    // on the rest screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
