package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen: after 40 seconds it opens M6. It also has pause, resume, left/right skip, an
 * exit dialog and ads. Subscription flags are read from PREF_FILE. The whistle and voice toggles
 * ("pito", "voz") come from the default shared preferences, and both default to true.
 */
public class P6 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private String ejercicioDesc, ejercicioGif, ejercicioName,ejercicio0Name,ejercicioVideo;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    //Constantes
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Every ad request built below registers this id as a test device, so AdMob serves test ads to
     * that device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE, and each call looks up the same PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sharedPref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously on the calling thread, and its success result is
        // discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, the GIF view stays empty and
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer6);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageViewA = (ImageView) findViewById(R.id.image);
        imageViewA.setImageResource(R.drawable.clases_11);
        // Final copies so the click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout button5 = findViewById(R.id.info);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every control that leaves or covers the countdown sets isPaused, and the running
                // timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                // These extra keys are the contract with DetailActCls, so renaming one here needs
                // the same change there.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*
         * Configuración de los banner de AdMob
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // biyearly and yearly checks just repeat the same GONE. When it is false the banner loads
        // whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Si suscribe entonces no mostrar anuncios
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // Si suscribe entonces no mostrar anuncios
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Si suscribe entonces no mostrar anuncios
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //No ha suscrito.set los anuncios del banner
            setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Obtener el objeto de preferencia compartida
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duración del temporizador en segundos
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager.init(this);

        // Convierta segundos a milisegundos
        final long millisecondDuration = duration * 1000;
        //Establecer clic para mostrar diálogo.
        ImageView imageView2 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases11NoEquip(P6.this);
            }
        });
        // Comienza el temporizador con clase interna CountDownTimer.
        countDownTimer = new CountDownTimer(millisecondDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: the flags are checked on every 100 ms tick. The label
                // shows whole seconds truncated, so 39950 ms shows 39 and the last second shows 0.
                if (!isPaused && !isCanceled) {
                    // Mostrar mensaje de cuenta atrás
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Mostrar barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The value runs from 100 down to 0 as millisUntilFinished / (40 * 10). For
                    // example, 40000 / 400 = 100 and 20000 / 400 = 50.
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante para reanudar
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, this timer is never restarted. Resume builds a new
                    // one from timeRemaining, which holds the last running tick, so up to one 100
                    // ms interval is replayed.
                    cancel();
                }
            }
            // The whistle and the spoken name are each gated on their own preference, and both are
            // on when unset.
            @Override
            public void onFinish() {
                // Obtener el valor del silbato del programa de preferencias
                if (sharedPref.getBoolean("pito", true)) {
                    // Silbato de inicio de SoundPool llamado
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Obtener el valor final de la voz del programa de preferencia
                if (sharedPref.getBoolean("voz", true)) {
                    // Leer el nombre del ejercicio
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Progreso para mostrar cero
                progressBar.setProgress(0);
                // Cambio de página
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                // No transition animation between screens. finishAffinity then closes this
                // activity and the ones below it in the task with the same affinity, so back does
                // not return to them.
                overridePendingTransition( 0, 0);
                // Termina todas las actividades
                finishAffinity();
            }
        }.start();
        // Mostrar diálogo si el botón es cerrar clic.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown stays paused after this dialog closes until the on-screen Resume
                // button is pressed.
                new P6.DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and the chooser sends the store link as plain
                // text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        // Reiniciar el temporizador al hacer clic en el botón Continuar
        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = getResources().getString(R.string.sn_weiter);
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared, and the new timer starts from the last saved
                // timeRemaining rather than the full 40 seconds.
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;

                // Iniciar un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Mostrar mensaje de cuenta atrás
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Mostrar barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Still scaled against the full 40 seconds, so resuming at 18000 ms
                            // shows 45, not 100.
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante para reanudar
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Leer el nombre del ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            // Silbato de inicio de SoundPool llamado
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Cambio de página
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // Termina todas las actividades existentes
                        finishAffinity();
                    }
                }.start();
            }
        });
        // Pausar el temporizador presionando el botón Pausa
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
            }
        });


        /*
         * Manejo de clic izquierdo y derecho
         */
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel itself at its next tick, and Resume is
                // the only place that clears them again.
                isPaused = true;
                isCanceled = true;
                // obtener el valor final de la voz del programa de preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    // Llamada a la función de texto para leer
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Left speaks ejercicio0Name and opens M5, while right speaks ejercicioName and
                // opens M6. Both only finish() this activity, unlike the end of the countdown,
                // which uses finishAffinity.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Terminar esta actividad
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Consigue el valor de la voz final del programa de preferencias
                if (sharedPref.getBoolean("voz", true)) {
                    // Llamada a la función de texto para leer
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Terminar esta actividad
                finish();
            }
        });
        /*
         * Configuración del Banner Interstitial de Admob AD
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // An interstitial is loaded at start-up and again after every close, so show() in the exit
        // dialog has a ad loaded as often as possible.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                // Cuando un usuario cierra el anuncio,
                // solicitar un nuevo anuncio
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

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

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: super is not called, and the exit dialog opens
        // with the countdown paused.
        new P6.DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor, and no reference to the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also closes it, and every way of closing leaves
            // the countdown paused.
            dialog2.setCancelable(true);
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.dialog_cerrar_rutina);
            // Cerrar diálogo
            ImageView buttonCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            // Ir a  la página de menú de rutina de inicio
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            // Continuar reanudation de la rutina
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);
            // Manejar el cierre del diálogo al hacer clic en el botón
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            // Manejar el clic del botón
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Ir a la actividad de inicio de la rutina
                    Intent intent = new Intent(getApplicationContext(), Cl11Act.class);
                    startActivity(intent);
                    // Same rule as the banner: only the monthly flag suppresses the interstitial,
                    // and the inner checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Si suscribe entonces no mostrar anuncios
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            // Si suscribe entonces no mostrar anuncios
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // Si suscribe entonces no mostrar anuncios
                            }
                        }
                    } else {
                        //Mostrar anuncios
                        mInterstitialAd.show();
                    }

                    // Marks the countdown canceled while Cl11Act opens; then the dialog is
                    // dismissed and this activity finished.
                    isCanceled = true;
                    dialog2.dismiss();
                    finish();
                }
            });
            // Handle Dialog reanudation
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog, and the countdown stays paused.
                    dialog2.dismiss();
                }
            });
            dialog2.show();
        }
    }

    /*
     * Gestión de AdMob
     */
    private void requestNewInterstitial() {
        // Busque por un dispositivo de prueba en particular agregando la identificación del dispositivo de prueba
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false, so subscribers never load a banner.
     */
    private void setUpBottomBanner() {
        // Mostrar el banner inferior.
        // Búsqueda de un dispositivo de prueba en particular agregando la identificación del dispositivo de prueba
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner gets lifecycle calls whether it is shown or hidden, and the null checks cover
        // a layout without av_bottom_banner.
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
}
