/*
 * Runs a 60-second rest countdown shown between two exercises of a workout, with an animated GIF,
 * a progress bar and a numeric timer. onCreate builds the screen, wires every button and starts a
 * countdown whose ticks stop on their own when the shared isPaused or isCanceled flags are set.
 * Resuming always builds a fresh countdown from the last saved timeRemaining, and the start and
 * stop lifecycle callbacks use the same flags to suspend and restart the count automatically. When
 * the count ends, the next exercise screen is opened and the whole task is closed. Banner and
 * interstitial ads load only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity holds the countdown state in fields. The anonymous timers, the button listeners and
 * the lifecycle callbacks all read and write these fields, so they must be updated together.
 */
public class Pause_14 extends AppCompatActivity {
    /**
     * Name of the private preference file, opened with mode 0, that holds the subscription flags.
     * Voice and whistle settings come instead from the default shared preferences, read into
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and returns a success flag, which is dropped here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static  final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the timer length (duration * 1000 ms) and the progress
     * divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action. The next tick of the running countdown sees it and cancels
     * the timer, so pausing takes effect within one tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set only by navigation and by leaving the routine. Like isPaused it stops the timer, and it
     * also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick. Resume restarts the count from this value; it
     * stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the count was running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Text handed to the detail screen and spoken aloud. ejercicio0Name is announced on the left
     * button and ejercicioName when moving forward.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = String.valueOf(getResources().getText(R.string.man_m2_3)) ;
        ejercicioName = String.valueOf(getResources().getText(R.string.man_m2_3)) ;
        ejercicioDesc = String.valueOf(getResources().getText(R.string.Desc_man_m2_3)) ;
        ejercicioGif = "man_m2_3.gif" ;
        ejercicioVideo = "IlJeJOsm86A";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText((ejercicioName));
        /* GENERA GIF */
        gifImageView = findViewById(R.id.gifImageView);
        // The asset GIF is read fully into memory. An IOException is swallowed, leaving the view
        // without an animation while the rest of the screen still works.
        try {byte[] gifByteArray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }
        /* SELECCIONA TIPO EJERCICIO */
        ImageView ejer14 = findViewById(R.id.ejer14);
        {int colorClass = R.color.colorRojo;
            {ejer14.setImageResource(R.drawable.ic_ejercicios);
                // SRC_IN tints every opaque pixel of the icon with the class colour and keeps its
                // alpha.
                ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), colorClass), PorterDuff.Mode.SRC_IN);
            }
        }
        /* SELECCIONA CLASE */
        {ImageView imageView = findViewById(R.id.image);
            imageView.setImageResource(R.drawable.clases_b_09);
        }
// CONFIGURACION DE BOTON DESCRIPCION //
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the count. Because isPaused is already true when onStop
        // runs, coming back does not auto-resume, and the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(Pause_14.this, DetailActCls.class);
            intent.putExtra("titulo", titu );
            intent.putExtra("desc", des );
            intent.putExtra("gif", g);
            intent.putExtra("video", v );
            startActivity(intent);}
        });
        //  PUBLICIDAD ABAJO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }}
        else {setUpBottomBanner();}
        /* PREPARATE */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds of rest. Example: duration 60 gives timerLenght 60000 ms and a progress
        // divisor of 600.
        int descansos = Integer.parseInt("60");  // tiempo en segundos
        duration = (descansos); //En segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees; the progress value itself is computed in onTick.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timerLenght = (duration * 1000);  // 10 segundos = 10000
        // INFORMACION CLASE
        ImageView info1 = findViewById(R.id.buttonInfoClases);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(Pause_14.this);
            }
        });
// INICIO DE CUENTA HACIA ATRAS
        countDownTimer = new CountDownTimer(timerLenght, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Ticks are the only place the flags are checked. A paused timer cancels
                        // itself and leaves timeRemaining at the last value shown.
                        if (isPaused || isCanceled) {
                            // stops the timer once paused or canceled
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds left divided by duration * 10. With 60 s
                            // the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599
                            // ms gives 0.
                            int dur = (duration * 10);
                            int progress = (int) (millisUntilFinished / dur);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
// AL FINALIZAR ABRE SIGUIENTE EJERCICIO
                    public void onFinish() {
                        // Both the whistle and the voice default to on when the user never set
                        // them.
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_14.this, MainActivity14.class);
                        Pause_14.this.startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so the next exercise screen becomes the root.
                        finishAffinity();
                    }
                };
        countDownTimer.start();
// BOTON CERRAR RUTINA //
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
// BOTON COMPARTIR //
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btshare) {
                gifImageView.stopAnimation();
                isPaused = true;
                // CODIGO PARA COMPARTIR
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                Pause_14.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
// SALTAR PAUSA E IR A EJERCICIO //
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes, or skips ahead, by discarding the current timer and starting a new one from
        // timeRemaining. The same handler is triggered programmatically from onStart.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is captured before the old timer is cancelled. A resume
                // therefore continues from the last displayed tick, for example about 42000 ms if
                // paused at 42 s.
                long mili = timeRemaining;
                // CUENTA ATRAS //
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mili, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // stops the timer once paused or canceled
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int dur = (duration * 10);
                            int progress = (int) (millisUntilFinished / dur);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
// AL FINALIZAR ABRE SIGUIENTE EJERCICIO
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_14.this, MainActivity14.class);
                        Pause_14.this.startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
// PAUSA //
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the running timer cancels itself on its
        // next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

// BOTONES DE NAVEGACION //
        ImageView left = findViewById(R.id.left);
        // Setting both flags stops the countdown on its next tick and keeps onStop from arming an
        // auto-resume while the previous exercise opens.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                Intent left = new Intent(Pause_14.this, MainActivity13.class);
                Pause_14.this.startActivity(left);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        // Goes straight to the next exercise without waiting, and finishes only this activity,
        // unlike onFinish.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent right = new Intent(Pause_14.this, MainActivity14.class);
                Pause_14.this.startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });
// INTERSTITIAL RECIEN CARGADA AL CARGAR LA ACTIVITY //
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { // Load the next interstitial
                requestNewInterstitial(); }});requestNewInterstitial();
    }
// INICIO ANIMACION GIF //
    @Override
    protected void onStart() {
        // The GIF restarts on every start. The count resumes only if onStop had stopped a running
        // timer, and it does so by clicking continue, which also speaks the resume phrase when
        // voice is on.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }}
// PARO DE ANIMACION GIF //
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is suspended here. A countdown already paused or canceled is
        // left alone, so it will not resume by itself later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }}
// PERMITE SALIR CON BACK //
    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirmation dialog and pauses the count, and
        // pressing continue afterwards is needed to resume.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;}
// PERMITE SALIR CON VENTANA DE AVISO //
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving opens the class screen and stops the countdown through isCanceled.
                    Intent intent = new  Intent(getApplicationContext(), Clase9ActivityEntreno9.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters: a true monthly flag skips
                    // the ad, and the nested lookups change nothing. Otherwise the interstitial is
                    // shown, after the class screen has been started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else { mInterstitialAd.show(); }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }});
            dialog.show();}}
// CARGAR NUEVA INTERSTITIAL //
    private void requestNewInterstitial(){
        // The same request builder is used for the interstitial and the banner, with DEVICE_ID
        // registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);}
// CARGAR BANNER DE ABAJO //
    private void setUpBottomBanner() {
        // The listener callbacks are empty, so loading the banner has no effect on the countdown.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed(){}
        });}

    /**
     * Banner pause, resume and destroy follow the activity lifecycle. The null checks cover the
     * case where a callback runs before the banner is looked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) { mBottomBanner.resume();}}
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause();}}
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy();}}}
