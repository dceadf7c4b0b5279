/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping gif read
 * from assets, then counts down 35 seconds with a number and a progress bar. When the countdown
 * ends it whistles, speaks the next exercise and moves on to Pause_4. Every button handler and
 * both countdown timers share the isPaused and isCanceled flags: a tick that sees either flag set
 * cancels its own timer, and the continuar button starts a fresh timer from timeRemaining, the
 * last value a running tick saved. onStop and onStart use resumeOnStart to stop a running
 * countdown while the screen is hidden and restart it on return. The banner is loaded, and the
 * interstitial shown, only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Set in onCreate. Name, description, gif and video go to DetailActCls as extras, and
     * ejercicioNext is spoken when the screen moves on to Pause_4.
     */
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext ;

    private GifImageView gifImageView;
    /**
     * These flags are written by the buttons and read by the timer ticks. Setting one does not
     * stop the countdown at once; the timer cancels itself on its next tick, at most about 100 ms
     * later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref ;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in whole seconds. It is also the divisor base for the progress
     * percentage in both tick methods.
     */
    private  int duration;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. A tick that
     * cancels does not overwrite it, so the value kept is the one from just before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was running at that moment.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * File that holds one boolean per subscription product id. Mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //SELECTOR DE COMPRA
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String productId) {
        // An id that was never saved reads as false, so an unknown subscription counts as not
        // bought and ads are shown.
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    //SELECTOR DE COMPRA - END

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait avoids rotation recreating the activity, which would run onCreate again
        // and restart the countdown from the full duration.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //UTILIZO ESTAS VARIABLES PARA QUE EN EL DETALLE LOS MUESTRE
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Used here as an asset file name for the gif and also passed to the detail screen.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext = getResources().getString(R.string.barra_m2_3);

        //Imagen de Fondo
        ImageView imageViewFondo = (ImageView) findViewById(R.id.image);
        imageViewFondo.setImageResource(R.drawable.clases_b_09);

        //titulo del ejercicio
        TextView textViewEjercicio = (TextView) findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be opened or read, the IOException is swallowed. The gif view stays
        // empty, but the timer and buttons still work.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //ICONOS
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageViewTool = (ImageView) findViewById(R.id.ejer3);
        imageViewTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here lets the countdown stop on its next tick while the detail screen is
                // open. Because isPaused is already true when onStop runs, resumeOnStart stays
                // false, and the user must press continuar to resume.
                isPaused = true;
                Intent myIntent = new Intent(MainActivity3.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", description);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);

            }
        });

        //TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed duration in seconds. sharedPref is only read later, for the "voz" and "pito"
        // switches.
        String valorRecuperado = "35";
        duration = Integer.parseInt(valorRecuperado);

        //BUTTONS
        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity3.this);
            }
        });

        //CONFIGURACION DE ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //SUSCRIPCION RECURENTE - BILLING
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

        //BUTON CONTINUAR
        ImageView buttonPlay = findViewById(R.id.continuar);
        // Clearing both flags before creating the timer matters. With either flag still set, the
        // new timer would cancel itself on its first tick.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // Obtener el tiempo restante si estaba antes de la pausa
                long timeToResume = timeRemaining;

                // Each press starts a new timer from the saved timeRemaining. The old one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. The body matches the timer created at the end of onCreate,
                // so any change to one must be copied to the other.
                countDownTimer = new CountDownTimer(timeToResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Convertir milisegundos a segundos y mostrarlo en tu TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Multiplying the divisor by 10 gives remaining/total times 100.
                            // Example with duration 35: 35000 ms left gives 35000/350 = 100, and
                            // 17500 ms left gives 50.
                            int percentageRemaining = (int) (millisUntilFinished / (duration * 10));
                            // Configurar el ProgressBar
                            progressBar.setProgress(percentageRemaining);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }else {
                            // A timer cancelled here never reaches onFinish, so onCountdownFinish
                            // runs only for a countdown that was never paused or cancelled.
                            cancel(); // Detener el temporizador al pausar o cancelar
                        }
                    }

                    public void onFinish() {
                        // Cuando el temporizador haya terminado, realiza las acciones necesarias.
                        onCountdownFinish();
                    }

                }.start();
                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoStopTime = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextoStopTime);
                }
            }
        });

        //BOTON PAUSA
        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoStopTime = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextoStopTime);
                }
                // The flag alone stops the countdown. timeRemaining keeps the value of the last
                // running tick, which continuar restarts from.
                isPaused = true;
            }
        });

        //BUTTON BACK
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled, together with isPaused, stops the timer. Both flags being set also
                // keeps onStop from arranging a resume after finish.
                isCanceled=true;
                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoPausa = getResources().getString(R.string.pausa);
                    String TextoEjercicio = ejercicioName;
                    ttsManager.initQueue(TextoPausa+ TextoEjercicio);
                }
                // The back arrow opens Pause_3. The forward arrow and a finished countdown both
                // open Pause_4.
                Intent newActivity = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //BUTTON NEXT
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                //AUDIO
                if (sharedPref.getBoolean("voz", true)) {
                    String TextoPausa = getResources().getString(R.string.pausa);
                    String TextoEjercicio = ejercicioNext;
                    ttsManager.initQueue(TextoPausa+ TextoEjercicio);
                }
                Intent newActivity = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //VENTANA FINALIZAR RUTINA
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //TIMER - ANIMACION HORARIA
        //Inicializa el ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors the direction it fills and empties.
        progressBar.setRotation(180f);
        //Inicializa el TextView para el tiempo restante
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        // Must run in onCreate before any handler can call initQueue.
        ttsManager.init(this);

        //NUEVO TIMER
        long timeToResume = duration * 1000L;
        countDownTimer = new CountDownTimer(timeToResume, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Convertir milisegundos a segundos y mostrarlo en tu TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentageRemaining = (int) (millisUntilFinished / (duration * 10));
                    // Configurar el ProgressBar
                    progressBar.setProgress(percentageRemaining);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel(); // Detener el temporizador al pausar o cancelar
                }
            }

            public void onFinish() {
                // Cuando el temporizador haya terminado, realiza las acciones necesarias.
                onCountdownFinish();
            }
        }.start();

        //ANUNCIO ADMOB INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close, so a later show has a fresh ad available.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //GIF ANIMACION
    @Override
    protected void onStart() {
        super.onStart();
        // The gif starts again after any return to this screen. A countdown the user paused
        // stays stopped until continuar is pressed; one paused by onStop resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, which restarts the countdown from
            // timeRemaining and speaks the resume text when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. One the user paused or
        // cancelled is left alone, so onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than by waiting for a tick. countDownTimer is
            // always non-null here because onCreate creates it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BACKBUTTON
    @Override
    public void onBackPressed() {
        // The system back key does not leave the screen; it opens the close-routine dialog and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only from a timer's onFinish, which a paused or cancelled timer never reaches. It
     * drives the screen to Pause_4 and ends this activity.
     */
    private void onCountdownFinish() {
        // Aquí manejas el final del conteo
        progressBar.setProgress(0);

        //PITO
        if (sharedPref.getBoolean("pito", true)) {
            //SONIDO
            SoundPool.playWhistle(getApplicationContext());
        }

        //AUDIO
        if (sharedPref.getBoolean("voz", true)) {
            //Obtenemos el texto traducido de la clave "pausa"
            String TextoPausa = getResources().getString(R.string.pausa);
            // The "pausa" text and the next exercise name are joined without a separator and
            // spoken as one string.
            String TextoEjercicio = ejercicioNext;
            //Hablamos texto traducido
            ttsManager.initQueue(TextoPausa + TextoEjercicio);
        }

        // Activa Pause_4 y finaliza esta actividad
        Intent newActivity = new Intent(MainActivity3.this, Pause_4.class);
        // Same destination as the forward arrow, with no transition animation.
        startActivity(newActivity);
        overridePendingTransition(0, 0);
        finish();
    }

    //ANUNCION AD MOB
    private void setUpBottomBanner() {
        // Called only from onCreate, when the monthly subscription flag is false.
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
    //RESUME
    @Override
    public void onResume() {
        super.onResume();
        // The banner lifecycle follows the activity. mBottomBanner is assigned in onCreate, so the
        // null checks only matter if that lookup fails.
        if (mBottomBanner != null)  mBottomBanner.resume();
    }
    //PAUSE
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    //DESTROY
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
    //ANUNCIO INTERSTITIAL
    private void requestNewInterstitial() {
        // Called once from onCreate and again after every interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest); }
    //DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the confirmation dialog entirely in this constructor. It keeps
         * no state of its own.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog. The countdown stays paused either way,
            // because the code that opens the dialog sets isPaused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // BOTON CERRAR X
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // BOTONES NORMALES
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // BOTON CERRAR X
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //AL PULSAR CIERRA EL DIALOGO
                    dialog.dismiss();
                }
            });
            // BOTONES NORMALES
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //AL PULSAR ABRE LA PANTALLA DE LA RUTINA
                    Intent newActivity = new Intent(getApplicationContext(), Clase10ActivityEntreno6.class);
                    startActivity(newActivity);
                    //ANUNCIOS APP
                    //SUSCRIPCION RECURENTE - BILLING
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Reached only when the monthly subscription flag is false.
                        mInterstitialAd.show();
                    }
                    //CIERRO EL TIMER FORZOSAMENTE
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // This only closes the dialog. The countdown stays paused until the screen's own
                // continuar button is pressed.
                public void onClick(View v) {
                    //AL PULSAR SALE DEL DIALOGO
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }}
