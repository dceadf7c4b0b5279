/*
 * Runs a 70-second rest countdown before the next giant-set exercise, with the upcoming exercise's
 * looping GIF, info, share, pause, continue, previous, next and close controls, and ads unless a
 * subscription flag is stored. onCreate builds the screen and starts a CountDownTimer ticking
 * every 100 ms. The click handlers and lifecycle callbacks share the isPaused and isCanceled
 * flags, and onTick cancels the running timer as soon as either is set. Resuming always goes
 * through the continue button, which builds a new timer from timeRemaining; onStop and onStart use
 * resumeOnStart to pause and resume around the screen being hidden. When a timer finishes it plays
 * a whistle and speaks the exercise name if the default preferences allow, then starts
 * MainActivity4 and finishes this activity together with those below it that share its affinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    //carga anuncio Full-Screen
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the interstitial and banner ad requests built further down.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    //Carga anuncio Banner
    private AdView mBottomBanner;
    /**
     * Default shared preferences, read at each use for the "pito" (whistle) and "voz" (voice)
     * switches, both defaulting to true; separate from the PREF_FILE store that holds the
     * subscription flags.
     */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown and cleared only in the
     * continue handler; the timers stop themselves at their next tick once it or isCanceled is
     * true.
     */
    private boolean isPaused = false; // Indicador de pausa
    private boolean isCanceled = false; // Indicador de cancelación
    /**
     * Last millisUntilFinished seen while the timer was running, used by the continue button as
     * the length of the replacement timer; it starts at 0 until the first running tick.
     */
    private long timeRemaining = 0; // Tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Raised only by onStop when it interrupted a running timer, so onStart resumes only what it
     * paused itself and leaves a user-chosen pause alone.
     */
    private boolean resumeOnStart = false;
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; the file holds the boolean subscription flags keyed by the
     * SubsActivity ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* getting preference edit object */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* Getting boolean value of subscription from preference */
    public boolean getSubscribeItemValueFromPref(String _id) {
        return getPreferenceObject().getBoolean(_id, false);
    }

    /* Setting subscription item value in preference */
    public void saveSubscribeItemValueToPref(String _id, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(_id, value).commit();
    }
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Bloquear orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The giant-set exercise layout supplies every view id looked up below.
        setContentView((int) R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m3_22);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        TextView tituloEjer = (TextView)this.findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);
        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to GifImageView as bytes; an
        // IOException is swallowed, leaving the view without animation while the rest of the
        // screen still works.
        try {
            ///Código usando GifImageView
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imagenView4 = (ImageView)this.findViewById(R.id.ejer4);
        imagenView4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the exercise icon with the red colour resource, keeping only its shape.
        imagenView4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagenView = (ImageView)this.findViewById(R.id.image);
        imagenView.setImageResource(R.drawable.clases_b_03);
        // Final copies so the anonymous listener below can capture the exercise details for the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layoutinfo = (LinearLayout) findViewById(R.id.info);
        layoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause flag is raised before leaving, so onStop sees a stopped timer and does
                // not set resumeOnStart; after returning from the detail screen the countdown
                // stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                Intent infoPantalla = new Intent(Pause_4.this, DetailActCls.class);
                infoPantalla.putExtra("titulo", titulo);
                infoPantalla.putExtra("desc", desc);
                infoPantalla.putExtra("gif", gif);
                infoPantalla.putExtra("video", video);
                startActivity(infoPantalla);

            }
        });
        //Carga anuncio Banner Inferior*********************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Consultar si se ha suscrito al plan mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE); // Ocultar el banner
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE); // Ocultar el banner
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); // Ocultar el banner
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView Pausa = (TextView)this.findViewById(R.id.textPausa);
        Pausa.setText(R.string.preparate);
        // Cargar configuración de preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Duración
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Total countdown in milliseconds: 70 * 1000 = 70000.
        final long millisInFuture = duration * 1000;
        ImageView clasesFascia = (ImageView)this.findViewById(R.id.buttonInfoClases);
        clasesFascia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                // Opening the info dialog raises only the pause flag; the timer cancels itself at
                // its next tick.
                new DialogInfoGiantSet(Pause_4.this);
            }
        });
// Lógica para iniciar el temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused tick touches neither the views nor timeRemaining, so the display and
                // the saved time keep the values of the last running tick.
                if (!isPaused && !isCanceled) {
                    // Actualizar el progreso del ProgressBar en relación con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the remaining share of the full duration as a percentage: 70000 / 700
                    // = 100 at the start, 35000 / 700 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está pausado
                }
            }
            @Override
            public void onFinish() {
                // Verifica si el sonido está habilitado
                boolean soundEnabled = sharedPref.getBoolean("pito", true);
                // Reproduce un sonido
                if(soundEnabled) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String speech = ejercicioName;
                    // Announces the exercise that follows the rest, the same name shown in the
                    // title.
                    ttsManager.initQueue(speech);
                }
                // Reiniciar el ProgressBar cuando termine
                progressBar.setProgress(0);
                // Vamos a la siguiente actividad
                Intent nuevoentreno = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nuevoentreno);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones beneath it with the same
                // affinity, so back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        ImageView cerrarRutinaEn = (ImageView)this.findViewById(R.id.buttonClose);
        cerrarRutinaEn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closing only opens the confirmation dialog; the pause flag set next keeps the
                // countdown stopped while it is shown.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
            }
        });
        ImageView share = (ImageView)this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el temporizador
                // Plain-text ACTION_SEND with the store link, offered through a chooser; the timer
                // is paused first and must be resumed with continue.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // The single resume path: onStart also reaches it through performClick after an automatic
        // pause.
        ImageView cont = (ImageView)this.findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Verifica si la voz está habilitada
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuar la cuenta desde donde se quedó cuando se vuelve a presionar el botón
                long millisInFuture = timeRemaining;
                // Lógica para reanudar el temporizador
                if (countDownTimer != null) {
                    // Any timer still running is cancelled before it is replaced, so two timers
                    // never drive the views at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el progreso del ProgressBar en relación con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar continues from where
                            // it stopped: a 35000 ms remainder starts again at 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            cancel(); // Cancelar el temporizador si está pausado
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Reproduce la locución utilizando TTS
                        boolean soundEnabled = sharedPref.getBoolean("pito", true);
                        if(soundEnabled) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }
                        // Reiniciar el ProgressBar cuando termine
                        progressBar.setProgress(0);
                        // Vamos a la siguiente actividad
                        Intent nuevoentreno = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(nuevoentreno);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer cancels itself at its next tick, and timeRemaining keeps the last
                // running value for continue to use.
                isPaused = true; // Pausar el temporizador
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                if (vozEnabled) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });
        ImageView anterior = (ImageView)this.findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so any tick still arriving cancels the timer and the
                // finish step never runs after leaving.
                isPaused = true; // Marcar si se ha cambiado a la actividad anterior
                isCanceled = true; // Marcar si se ha cambiado a la actividad anterior
                // Verifica si la voz está habilitada
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                // Reproduce la locución utilizando TTS
                if (vozEnabled) {
                    // Speaks the previous exercise's name (man_m3_22) before returning to
                    // MainActivity3.
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }
                // Vamos a la actividad anterior
                Intent nuevoentreno = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(nuevoentreno);
                overridePendingTransition(0, 0);
                // Unlike onFinish, finish() closes only this activity.
                finish();
            }
        });
        // Skips the rest of the countdown and goes straight to the exercise that would have
        // followed it.
        ImageView siguiente = (ImageView)this.findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Marcar si se ha cambiado a la actividad siguiente
                isCanceled = true; // Marcar si se ha cambiado a la actividad siguiente
                // Verifica si la voz está habilitada
                boolean vozEnabled = sharedPref.getBoolean("voz", true);
                // Reproduce la locución utilizando TTS
                if (vozEnabled) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                // Vamos a la siguiente actividad
                Intent nuevoentreno = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(nuevoentreno);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Crear un nuevo objeto de InterstitialAd.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Listener cuando se cierra Aviso Full-Screen*******************************
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after every close so a fresh ad is ready the next time one is shown.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF is restarted each time the screen becomes visible, since onStop and the pausing
        // controls stop it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its whole resume logic: the spoken cue, restarting the GIF,
            // clearing the flags and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is paused here; if the user had already paused or cancelled, no
        // automatic resume is arranged.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, because ticks keep
            // arriving after the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly: it opens the same confirmation as the close button and pauses
     * the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el temporizador
    }

    /**
     * Constructing this object builds and shows the confirmation dialog; the instance itself is
     * not kept, and the dialog is tied to the given context.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused, so the user resumes with the
                    // continue button.
                    dialog.dismiss();
                }
            });
            // Opens the class overview, then dismisses the dialog and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acción del botón Salir
                    Intent salir = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class);
                    // The class overview is started before the ad, so closing the interstitial
                    // lands on that screen once this activity has finished.
                    startActivity(salir);

                    // Consultar si se ha suscrito al plan mensual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Si se ha suscrito, no mostrar los anuncios
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Si no se ha suscrito, mostrar el anuncio FullScreen
                        mInterstitialAd.show();
                    }
                    // Together with the pause flag raised when the dialog opened, this stops any
                    // further tick and makes onStop skip setting resumeOnStart.
                    isCanceled = true; // Cancelar el temporizador al salir

                    dialog.dismiss();
                    // Only this activity is finished; the overview started above remains as the
                    // next screen.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, Continuar only dismisses; the timer is not restarted
                    // until the continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    //interstitial Ad Google ads********************************
    private void requestNewInterstitial() {
        // Builds a request marked with the test device id and loads it into the shared
        // interstitial; it is called once from onCreate and again after each close.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //SETUP BOTTOM BANNER AD*************************************
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {

            }
        });
    }
    //funciones de Banner
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner so it resumes ad refresh while
            // visible; onPause and onDestroy below pause and release it to match.
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
