package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One timed exercise in this routine. It counts down a fixed number of seconds, then opens M12.
 * M11 is the previous step and M12 the next. It also handles pausing, resuming, and the exit and
 * ad flows.
 */
public class P12 extends AppCompatActivity {
//********* DECLARACIÓN DE VARIABLES ***************************************************************
    // NOMBRE Y ARCHIVO DE PREFERENCIAS PARA GUARDAR LAS SUSCRIPCIONES
    public static final String PREF_FILE = "MyPrfDB";
    // ID DEL DISPOSITIVO DE PRUEBA PARA LA PUBLICIDAD
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // TEXT_TO_SPEECH
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // LEER PREFERENCIAS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. Subscription flags live in this named file, not in the default
        // preferences used for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // ESCRIBIR PREFERENCIAS
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    // OBTENER VALOR DE PREFERENCIA
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
        // A missing key reads as false, so an unknown or never-saved SKU counts as not subscribed.
        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }
    // GUARDAR VALOR DE PREFERENCIA
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        // commit() writes synchronously on the calling thread. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }
//********* ON CREATE ******************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
//********* DIALOG INFORMACIÓN *****************************************************************
        // LLAMAR AL DIALOGO DE INFORMACIÓN AL PULSAR EL BOTÓN INFO
        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the timer. Closing the dialog does not resume it;
                // only the continue button starts a new countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno1(P12.this);
            }
        });
//********* DETALLES DEL EJERCICIO *************************************************************
        // LLAMAR DATOS DE LA ACTIVIDAD
        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        // TITULO DEL EJERCICIO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        // ASIGNAR EL NOMBRE DEL EJERCICIO
        titulo.setText(ejercicioName);
        // LLAMAR A LA VISTA TIPO GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the view stays empty and the rest of the screen still
        // starts.
        try  {
            // ASIGNAR EL GIF
            byte[] gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // PASAR EL GIF A LA VISTA
            gifImageView.setBytes(gif);
            // ANIMACION
            gifImageView.startAnimation();
            // MANEJO DE ERROR EN CASO DE QUE NO SE CARGUE EL GIF
        } catch (IOException ignored) {}
//********* ASIGNACIONES ***************************************************************************
        // ASIGNAR IMAGEN Y COLOR AL ICONO DEL EJERCICIO
        ImageView imageIcono = (ImageView) findViewById(R.id.ejer12);
        imageIcono.setImageResource(R.drawable.ic_ejercicios);
        imageIcono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // ASIGNAR IMAGEN DE TIEMPO DE PAUSA
        ImageView imageTiempoPausa = (ImageView) findViewById(R.id.image);
        imageTiempoPausa.setImageResource(R.drawable.clases_04);
//********* IR A ACTIVIDAD DETALLE **************************************************************
        // PANEL INFORMAICON
        LinearLayout infoBaj = findViewById(R.id.info);
        infoBaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen pauses this one. The countdown stays stopped on return until
                // continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });
//********* FUNCIÓN PARA MOSTRAR O OCULTAR LA PUBLICIDAD *******************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // SI SE ACTIVA LA SUSCRIPCIÓN MENSUAL, OCULTAR LA PUBLIDAD
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // SI SE ACTIVA LA SUSCRIPCIÓN SEMESTRAL, OCULTAR LA PUBLICIDAD
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                // SI SE ACTIVA LA SUSCRIPCIÓN ANUAL, OCULTAR LA PUBLICIDAD
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
            // SINO SE ACTIVA NINGUNA SUSCRIPCIÓN, MOSTRAR LA PUBLICIDAD
        } else {
            setUpBottomBanner();
        }
        // PREPARATE
        TextView PrepCom = (TextView) findViewById(R.id.textPausa);
        PrepCom.setText(R.string.preparate);
        // LLAMAR A LAS PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // DURACIÓN DEL EJERCICIO (EJ- 00:35)
        String clsDuracion = ("35");
        // PASARLO A INT
        duration = Integer.parseInt(clsDuracion);
        // BARRA DE PROGRESO
        progressBar = findViewById(R.id.progressBar);
        // GIRAR LA BARRA
        progressBar.setRotation(180);
        // LLAMAR AL TIEMPO AGREDADO
        textView = findViewById(R.id.timer);
        // LLAMAR AL TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(P12.this);
        // PASARLO A MILISEGUNDOS
        final int milliseconds = duration * 1000;
        // INICIALIZAR EL TIEMPO
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // MIENTRAS SE ESTA EJECUTANDO EL TIEMPO
            @Override
            public void onTick(long millisUntilFinished) {
                // SI SE PULSA SOBRE LA PAUSA O SE CAMBIA DE EJERCICIO
                if (isPaused || isCanceled) {
                    // A pause is not immediate: the flag is only read here, so the timer stops on
                    // the next tick, at most about 100 ms later. timeRemaining keeps the value
                    // from the last tick that ran.
                    cancel();
                    // SI EL TIEMPO SE SIGUE EJECUTANDO SIN CAMBIAR DE EJERCICIO
                } else {
                    // TEXTO DE SEGUNDOS RESTANTE
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                // BARRA DE TIEMPO
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // GUARDAR EL TIEMPO RESTANTE
                timeRemaining = millisUntilFinished;
            }
        }
            // AL TIEMPO ACABAR UNA VEZ
            @Override
            public void onFinish() {
                // SI LA OPCION DE PITO ESTÁ ON SE ACTIVA EL SONIDO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // SI LA OPCION DE VOZ ESTÁ ON SE REPRODUCE POR COLOCAR EL NOMBRE DE EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String textCom = ejercicioName;
                    ttsManager.initQueue(textCom);
                }
                // AL ACABAR REESTABLECE LA BARRA DE TIEMPO
                progressBar.setProgress(0);
                // TERMINA EL EJERCICIO ACTUAL E INICIA EL SIGUIENTE
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing the whole task when time runs out keeps earlier screens of the routine
                // off the back stack. The arrow buttons call finish() only, so they leave earlier
                // screens in place.
                finishAffinity();
            }
        }.start();
//********* DIALOG PARA SALIR DE LA RUTINA *************************************
        // LLAMAR AL DIALOGO AL PULSAR EL BOTÓN SALIR
        ImageView buttonClose=(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//********* COMPARTIR LA APP ***********************************************************************
        ImageView btnshare=(ImageView)findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // LANZAR EL DIALOGO COMPARTIR
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
//********* BOTÓN CONTINUAR ************************************************************************
        ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // SI LA OPCION DE VOZ ESTÁ ON SE REPRODUCE POR VOZ LA PALABRA CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textPausa);
                }
                // INICIAR LA ANIMACION
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;
                // EMPEZAR A CONTAR DESDE DONDE EL TIEMPO SE HABIA ENCONTRADO CUANDO SE DETUVO
                long millisUntilFinished = timeRemaining;
                // REINICIAR A CUENTA ATRAS
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    // MIENTRAS SE ESTA EJECUTANDO EL TIEMPO
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // SI SE PULSA SOBRE LA PAUSA O SE CAMBIA DE EJERCICIO
                        if (isPaused || isCanceled) {
                            cancel();
                            // SI EL TIEMPO SE SIGUE EJECUTANDO SIN CAMBIAR DE EJERCICIO
                        } else {
                            // TEXTO DE SEGUNDOS RESTANTE
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // BARRA DE TIEMPO
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // GUARDAR EL TIEMPO RESTANTE
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // AL TIEMPO ACABAR UNA VEZ
                    @Override
                    public void onFinish() {
                        // SI LA OPCION DE VOZ ESTÁ ON SE REPRODUCE POR VOZ EL NOMBRE DE EJERCICIO
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textCom = ejercicioName;
                            ttsManager.initQueue(textCom);
                        }
                        // BARRA DE TIEMPO
                        progressBar.setProgress(0);
                        // TERMINA EL EJERCICIO ACTUAL E INICIA EL SIGUIENTE
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
//********* BOTÓN PAUSA ****************************************************************************
        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // SI LA OPCION DE VOZ ESTÁ ON SE REPRODUCE POR VOZ LA PALABRA PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });
//********* BOTÓN PREVIO ***************************************************************************
        ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both flags are set so that any running timer cancels itself on its next tick
                // instead of firing onFinish and opening M12 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                // SI LA OPCION DE VOZ ESTÁ ON SE REPRODUCE POR VOZ EL EJERCICIO PREVIO
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since that is where the button leads.
                    String textCom = ejercicio0Name;
                    ttsManager.initQueue(textCom);
                }
                // TERMINA EL EJERCICIO ACTUAL E INICIA EL ANTERIOR
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//********* SIGUIENTE ******************************************************************************
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // SI LA OPCION DE VOZ ESTÁ ON SE REPRODUCE POR VOZ EL NOMBRE DE EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String textCom = ejercicioName;
                    ttsManager.initQueue(textCom);
                }
                // TERMINA EL EJERCICIO ACTUAL E INICIA EL SIGUIENTE
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//********* INTERSTITIAL AD ************************************************************************
        // FUNCIONES DE LA PUBLICIDAD INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // SOLICITAR NUEVA PUBLICIDAD AL CERRARSE EL ANUNCIO
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial each time one is closed, so a later show() has a new
                // ad to use.
                requestNewInterstitial();
            }
        });
        // LLAMAR A LA FUNCIÓN DE SOLICITAR PUBLICIDAD NUEVA
        requestNewInterstitial();
    }
//********* ANIMACIÓN ******************************************************************************
    // MANTENER LA ANIMACIÓN CUANDO LA ACTIVIDAD ESTA INICIADA
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, including when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    // DETENER LA ANIMACIÓN CUANDO LA ACTIVIDAD SE DETIENE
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
//********* BOTÓN RETROCEDER ***********************************************************************
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks through the dialog and pauses the countdown
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
//********* PUBLICIDAD *****************************************************************************
    private void setUpBottomBanner(){
        // CONFIGURACION DE LA PUBLICIDAD
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // MOSTRAR LA PUBLICIDAD
        mBottomBanner.loadAd(adRequest);
        // FUNCIONES DE MONITOREO DE LA PUBLICIDAD
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    // FUNCION PARA MANTENER LA PUBLICIDAD MIENTRAS SE EJECUTE LA ACTIVIDAD
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, so these checks only matter if a lifecycle call runs
        // before that assignment.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // FUNCION PARA DETENER LA PUBLICIDAD AL SALIR DE LA ACTIVIDAD
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    // FUNCION PARA CERRAR LA PUBLICIDAD AL SALIR DE LA ACTIVIDAD
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
//********* REQUEST INTERSTITIAL AD ****************************************************************
    private void requestNewInterstitial() {
        // CONFIGURACION DE LA PUBLICIDAD
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // CARGAR LA PUBLICIDAD
        mInterstitialAd.loadAd(adRequest);
    }
//********* DIALOG CERRAR RUTINA *******************************************************************
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // CREAR DIALOGO
            final Dialog dialog = new Dialog(context);
            // A window feature has to be requested before setContentView, or Android rejects the
            // request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Remove Title.
            // CERRAR CON EL BOTÓN ATRÁS
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // BOTÓN PARA CERRAR EL DIALOGO
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // BOTÓN PARA SALIR DE LA RUTINA
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is finished before the routine list is started, so the list opens
                    // as the only screen. The interstitial is then shown over it.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));
                    // SI SE ACTIVA LA SUSCRIPCIÓN MENSUAL, NO HACER NADA
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // SI SE ACTIVA LA SUSCRIPCIÓN SEMESTRAL, NO HACER NADA
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // SI SE ACTIVA LA SUSCRIPCIÓN ANUAL, NO HACER NADA
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                        // SINO SE ACTIVA NINGUNA SUSCRIPCIÓN, MOSTRAR LA PUBLICIDAD INTERSTICIAL
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick, so it cannot fire onFinish and open
                    // the next exercise after the user has left the routine.
                    isCanceled = true;
                }
            });
            // BOTÓN PARA CERRAR EL DIALOGO
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
