/*
 * Runs one timed exercise screen: it shows an animated GIF from the assets folder, counts down 40
 * seconds on a label and a progress bar, and when the count ends it plays a whistle, speaks a name
 * and jumps to the M8 screen. Pausing never stops the timer directly; handlers set the shared
 * isPaused or isCanceled flags, and the timer cancels itself on its next tick. Resuming builds a
 * fresh timer from timeRemaining, which only ticks update, and onStop and onStart reuse that path
 * through the resumeOnStart flag and a simulated click on the Continue view. Banner and
 * interstitial ads depend on the monthly subscription flag in a private preference file, while the
 * sound and voice switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose timer state lives in fields, so the click listeners, the anonymous timers and the
 * lifecycle callbacks all read and write the same values.
 */
public class P8 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" whistle and "voz" voice switches, both treated
     * as on when the key is missing; subscription flags live in the separate PREF_FILE.
     */
    private SharedPreferences sharedPref;


    //——————————————————————————————————————————————————————————————————————————
    // ↓↓  Declaramos ImageView para el GIF del Ejercicio  ↓↓
    //——————————————————————————————————————————————————————————————————————————

    private GifImageView gifImageView;
     //——————————————————————————————————————————————————————————————————————————
    //  ↓↓ Voz Info  ↓↓↓↓
    // ——————————————————————————————————————————————————————————————————————————
    private TTSManager ttsManager = null;

    //——————————————————————————————————————————————————————————————————————————
    // ↓↓  Declaramos Adview  ↓↓
    // ———————————————————————————————————————————————————————————————————————————

    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both ad requests, the one built by requestNewInterstitial and the
     * one built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
//——————————————————————————————————————————————————————————————————————————

    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // If onStop interrupted a running count, clicking Continue rebuilds the timer from
        // timeRemaining; the flag is cleared first so this happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running count (neither paused nor canceled) is marked for resuming, and here the
     * timer is cancelled directly instead of waiting for a tick to see isPaused.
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

    // ——————————————————————————————————————————————————————————————————————————
    // ↓↓  OnBackPressed  ↓↓
    // ——————————————————————————————————————————————————————————————————————————

    @Override
    public void onBackPressed() {
        // Opens the exit dialog and pauses; the default back action is never called, so the screen
        // is left only through the dialog's Salir button.
        new P8.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //—>  Contador_Cuenta Atrás en Ejercicio_Reloj  <—————————————————————————————————————————————

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 40 in onCreate; the tick handlers divide by duration*10
     * to get the progress value.
     */
    private int duration;
    /**
     * Shows whole seconds left as millisUntilFinished / 1000, so 39999 ms shows 39.
     */
    private TextView textView;

    //—>  Contador_Cuenta Atrás en Ejercicio_Reloj  <—————————————————————————————————————————————
    // Variables de pausa y tiempo restante

    private boolean isPaused = false;
    /**
     * Set by the side arrows and by Salir; Continue clears it again together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, written only from onTick; Continue starts its new
     * timer from this value, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Current timer; each Continue click cancels it and replaces it with a new instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running count was interrupted, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    //Variables de Locale //——————————————————————————————————————————————————————————————————————————

    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name spoken when the left arrow goes back to M7.
     */
    String ejercicio0Name;
    /**
     * Asset file name, loaded into the GIF view and passed to the detail screen.
     */
    String ejercicioGif;
    String ejercicioVideo;

    //————————————————————————————————————————————————————————————————————————————————————
    //LLamada Interstiical Remover Efect
    // ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓

    private InterstitialAd mInterstitialAd;

    /**
     * Builds the screen, wires every button and starts the first 40 second count at once, so the
     * exercise runs without a tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //——————————————————————————————————————————————————————————————————————————
        //Opciones de orientación de pantalla
        //↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //——————————————————————————————————————————————————————————————————————————
        // ↓↓  Declaramos Título del Ejercicio y captamos String de Datos  ↓↓
        // ———————————————————————————————————————————————————————————————————————————

        ejercicio0Name = getResources().getString(R.string.z84);
        ejercicioName = getResources().getString(R.string.z85);
        ejercicioDesc = getResources().getString(R.string.Desc_z85);
        ejercicioGif = "z85.gif";
        ejercicioVideo ="zVGzY3E61rs";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //——————————————————————————————————————————————————————————————————————————
        // ↓↓↓ Ejecutamos Gif ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
        // ———————————————————————————————————————————————————————————————————————————

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //PARA ASSET FOLDER

        try {
            // Reads the whole GIF into memory; if opening or reading throws, the empty catch lets
            // setup continue without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){

        }

        //——————————————————————————————————————————————————————————————————————————
        // ↓↓↓ Cambiamos la imagen y color de barra inferior ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
        // ———————————————————————————————————————————————————————————————————————————

        // Iluminamos el icono correspondiente
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red from resources.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //——————————————————————————————————————————————————————————————————————————
        // ↓↓↓ Reemplazamos véase por la imagen correspondiente ↓↓↓
        // ———————————————————————————————————————————————————————————————————————————

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);

//——————————————————————————————————————————————————————————————————————————
        // ↓↓  Declaramos Layout bajo gif para llamar a Detalle Ejercicio   ↓↓

        // Pasamos variables al Intente Detalle
        final String titu = ejercicioName;
        // These final locals fix the values the detail screen receives at the moment onCreate
        // runs.
        final String des = ejercicioDesc;
        final String theGif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout cargarDetailEle = (LinearLayout) findViewById(R.id.info);
        // Setting isPaused makes the timer cancel on its next tick before DetailActCls opens, and
        // onStop then skips resumeOnStart, so on return the count stays paused until Continue is
        // tapped.
        cargarDetailEle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent cargarDetail = new Intent(P8.this, DetailActCls.class);
                cargarDetail.putExtra("titulo", titu);
                cargarDetail.putExtra("desc", des);
                cargarDetail.putExtra("gif", theGif);
                cargarDetail.putExtra("video", video);
                startActivity(cargarDetail);
            }
        });
        //——————————————————————————————————————————————————————————————————————————
        // Bottom Banner Publicidad
        //↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and the nested
        // biyearly and yearly checks hide it again; when it is false, setUpBottomBanner loads an
        // ad whatever the other flags hold.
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


   //——————————————————————————————————————————————————————————————————————————
        //  Bandas y Pausa

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

//——————————————————————————————————————————————————————————————————————————
        //—>  Contador_Cuenta Atrás en Ejercicio_Reloj  <—————————————————————————————————————————————
        //  Declaramos variables del Timer en String
        //  Lectura de los datos desde Preferencias del usuario
        //————————————————————————————————————————————————————————————————————————————————————

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, since parsing the literal always yields 40.
        duration = Integer.parseInt("40");


//——————————————————————————————————————————————————————————————————————————
        //  Iniciamos barra de progreso Ejercicio
        //————————————————————————————————————————————————————————————————————————————————————
// Initialize progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A rotation of 180 degrees flips the bar end to end, so it drains from the other side as
        // progress falls.
        progressBar.setRotation(180);

// Initialize label
        textView = (TextView) findViewById(R.id.timer);

//——————————————————————————————————————————————————————————————————————————
        //  Iniciamos Voz Info
        //————————————————————————————————————————————————————————————————————————————————————
        ttsManager = new TTSManager();
        // Speech engine behind every spoken cue below, all sent through initQueue.
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms for the first timer; the int product is widened to long after
        // multiplying.
        long offset = duration*1000;

        final ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opens the class info dialog after pausing; as with every other pause, the timer stops at
        // its next tick.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(P8.this);
            }
        });
//————————————————————————————————————————————————————————————————————————————————————
//♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦
        //   Timer_Inicio
        //————————————————————————————————————————————————————————————————————————————————————

        countDownTimer = new CountDownTimer(offset, 100) {

            // Called at the 100 ms interval. A paused or canceled flag makes the timer cancel
            // itself here, which is how every pause takes effect; otherwise the label, the bar and
            // timeRemaining are updated.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled){
                    cancel();
                }else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressTime = 0;
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0, the percentage left of a full run.
                    progressTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressTime);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // When the count reaches zero, the whistle and voice cues obey their switches, then M8
            // starts with no transition and finishAffinity closes this activity and the activities
            // below it in the task that share its affinity.
            @Override
            public void onFinish() {
                // Fin_Sonido
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz del ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the same string shown as the title.
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // Pasamos el Siguiente Ejercicio
                Intent i = new Intent(P8.this, M8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

//▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼▼
//——————————————————————————————————————————————————————————————————————————
    //♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦
    //  ▲ LLamada clase interna  ↓↓
    // ——————————————————————————————————————————————————————————————————————————


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Behaves like back: exit dialog plus pause.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new P8.DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

 //——————————————————————————————————————————————————————————————————————————
        //  Lanza Share
        // ↓↓  Share ↓↓↓↓↓↓↓↓↓↓

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Plain text share of the app's store page through a system chooser; the count is
                // paused first, so onStop does not mark it for resuming and it stays stopped on
                // return.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });
//——————————————————————————————————————————————————————————————————————————
    //  Comienza ejec timer ▼▼▼▼▼▼▼▼▼▼▼
    //————————————————————————————————————————————————————————————————————————
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue clears both flags, cancels any old timer and starts a new one from the last
        // recorded timeRemaining; onStart also triggers it through performClick after a stop.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume cue only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Record remaining time
                long timeRemaining = P8.this.timeRemaining;
                // The local just above shadows the field, so the new timer starts from the value
                // captured now (23400 ms left gives a 23400 ms timer); its ticks must write
                // P8.this.timeRemaining to reach the field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressTime = 0;
                            // Still divides by duration*10, so a resumed count keeps its bar
                            // position relative to the full 40 seconds: 23400 ms gives 58.
                            progressTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTime);

                            // Guardar tiempo restante
                            P8.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    // Identical to the first timer's finish: cues, empty bar, then M8 and
                    // finishAffinity.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        // Pasamos el Siguiente Ejercicio
                        Intent i = new Intent(P8.this, M8.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//————————————————————————————————————————————————————————————————————————
        // LLamada a Pausa
        // ♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦
//————————————————————————————————————————————————————————————————————————

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the timer sees the flag at its next tick and
        // cancels, and the last tick's timeRemaining is what Continue resumes from.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Speaks the pause cue when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sntxt3 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sntxt3);
                }
            }
        });

        // Left arrow steps back to M7; both flags are set so the running timer cancels itself
        // instead of finishing and jumping to M8, and ejercicio0Name is spoken when voice is on.
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntxt4 = ejercicio0Name;
                    ttsManager.initQueue(sntxt4);
                }

                Intent izq = new Intent(P8.this, M7.class);
                startActivity(izq);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();
            }
        });

        // Right arrow skips ahead to M8 the same way, speaking ejercicioName instead.
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sntxt4 = ejercicioName;
                    ttsManager.initQueue(sntxt4);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        //——————————————————————————————————————————————————————————————————————————
//——————————————————————————————————————————————————————————————————————————
        //Preparación del anuncio Interstitial
        //↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Built on the application context with the unit id from resources; it is shown only from
        // the exit dialog, and only when the monthly flag is false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
        // Each close of the interstitial starts loading another ad for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts during onCreate, before the dialog can ask to show it.
        requestNewInterstitial();
    }
    //——————————————————————————————————————————————————————————————————————————
    //Crear y cargar Main Interstitial Ad
    //↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    private void requestNewInterstitial() {

        // The request marks DEVICE_ID as a test device; the same builder setup appears in
        // setUpBottomBanner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner; onCreate calls it only when the monthly flag is false, and both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
     * Forwards lifecycle events to the banner so it resumes, pauses and is released along with the
     * activity; each forward is skipped when mBottomBanner is null.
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

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦
//——————————————————————————————————————————————————————————————————————————
    //   Diálogo Cerrar Rutina
   //——————————————————————————————————————————————————————————————————————————
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog, and callers keep no reference to it. It is
         * cancelable, so back or an outside tap dismisses it like Cerrar and Continuar, each
         * leaving the count paused.
         */
        private DialogCerrarRutina(Context context) {

            // Cargar Vista
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawing shows around its
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
//______________________________________________________________________________________
          // Boton Cerrar
//______________________________________________________________________________________
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

           Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
//______________________________________________________________________________________
            //  Boton Salir
//______________________________________________________________________________________
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Salir opens Cl18Act, and this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //no esta suscrito
                        mInterstitialAd.show();
                    }
                    // Canceled as well as paused, so neither a tick nor onStop can restart the
                    // count.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
//______________________________________________________________________________________
        //  Boton Continuar
//______________________________________________________________________________________
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Only dismisses; the count stays paused until the Continue view on the screen
                    // is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //————————————————————————————————————————————————————————————————————————————————————
    // Subscripciones
    //↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓
    //↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓

    //Variables_________________________________________________________

    public static final String PREF_FILE = "MyPrfDB";
    //_____________________________________________________________________
    //Metodos____________________________________________________________
    private SharedPreferences getPreferenceObject() {
        // Private preference file (mode 0 is MODE_PRIVATE) holding subscription flags keyed by
        // item id.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so a user with no stored flag is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemid) {
        return getPreferenceObject().getBoolean(itemid, false);
    }

    /**
     * commit writes to storage before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String itemid, boolean value) {
        getPreferenceEditObject().putBoolean(itemid, value).commit();
    }


}



//——————————————————————————————————————————————————————————————————————————
//——————————————————————————————————————————————————————————————————————————
//▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲▲

//————————————————————————————————————————————————————————————————————————————————————
//——————————————————————————————————————————————————————————————————————————
//————————————————————————————————————————————————————————————————————————————————————
// END
//♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦♦
//——————————————————————————————————————————————————————————————————————————
