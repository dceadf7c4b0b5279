/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF from the assets and a
 * 35-second countdown with a progress bar and seconds text, and plays voice cues and a whistle
 * when the default preferences allow. The click handlers, lifecycle callbacks and timer ticks
 * share isPaused, isCanceled and timeRemaining. Pausing only sets flags, and the running timer
 * cancels itself on its next tick, while continuing builds a new timer from the saved remaining
 * time. When time runs out, or an arrow is tapped, it opens a pause screen and finishes. Ads load
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every path that leaves the screen (arrows, countdown end, the exit button in the close dialog)
 * starts the next activity before calling finish, so this screen is never left on the back stack.
 */
public class MainActivity7 extends AppCompatActivity {

    // Si quieres probar los anuncios agrega un Dispositivo de prueba en Logcat
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;


    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Countdown length in seconds, set to 35 in onCreate; it also scales the progress value, so
     * changing it changes both the start time and the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * True while the countdown should not run; the timer checks it on each tick and cancels
     * itself, so setting it alone is enough to stop counting.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows or the exit button), so a tick arriving
     * afterwards cancels the timer instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button restarts the timer from this value,
     * so a pause resumes where it stopped, not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can restart it without the
     * user tapping continue.
     */
    private boolean resumeOnStart = false;

    // Acceso a shared preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the subscription flags stored under
        // PREF_FILE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Missing keys read as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean value) {
        getPreferenceEditObject().putBoolean(item_name, value).commit();
    }

    /**
     * Holds the default preferences read for the "voz" (voice) and "pito" (whistle) switches, both
     * of which default to true when unset.
     */
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

         //Nombre del ejercicio
        ejercicioName = getResources().getString(R.string.man_m1_5);//recibe el string

        //descripcion del ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);//recibe desc en el string

        //carga el gif del ejercicio
        this.ejercicioGif = "man_m1_5.gif";//recibe el gif

        //ID del video en youtube
        this.ejercicioVideo = "UhgmoSGxTGU";//recibe id




        //siguiente ejercicio
        this.ejercicioNext = getResources().getString(R.string.man_m1_5);

        //ilustracion del ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);


        TextView titulo = (TextView) findViewById(R.id.titulo);//titulo
        titulo.setText(ejercicioName);

        gifImageView= findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is read into memory and handed to the view; if the read throws,
            // the view stays empty and the rest of the setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open( ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();//añadimos play
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below put these values into the detail
        // intent.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //cargar herramientas para el ejercicio

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	gifImageView.stopAnimation();
            	// Pausing here means onStop will not arm resumeOnStart, so after returning from
            	// the detail screen the countdown stays paused until continue is tapped.
            	isPaused=true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Ajustes de voz y pitido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Establecer el temporizador
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	gifImageView.stopAnimation();
            	isPaused=true;
                new DialogInfoClase9Entreno9(MainActivity7.this);
            }
        });

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; only when it is false is an ad
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gifImageView.startAnimation();//añadimos play
                // Both flags are cleared, so the new timer's ticks are not cancelled straight
                // away.
                isPaused = false;
                isCanceled = false;
                // Reiniciar cuenta atras despues dar play
                long millis = timeRemaining; //* ACTUALIZAR: Obteniendo el tiempo restante en milisegundos
                // hasta que el botón de pausa fue presionado
                if (countDownTimer != null) {
                    // The old timer is cancelled first, so two timers never tick against the same
                    // views and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //Aqui actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //ACTUALIZAR: tiempo restante
                            long actualizartimeRemaining = millisUntilFinished;
                            timeRemaining = actualizartimeRemaining;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is only created later in onCreate, but this handler runs only after a
                // tap, when onCreate has already finished.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }



            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // and timeRemaining keeps the last value for continue.
                isPaused = true;
                
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the still-running timer stops at its next tick, and onStop
                // will not arm an automatic resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.pausa);
                    //Nombre del ejercicio actual
                    String ejercicioName = MainActivity7.this.ejercicioName;
                    // The cue is the pause text followed by the current exercise name.
                    ttsManager.initQueue(text + ejercicioName);
                }

                // Moves back to the previous pause screen without an animation, then removes this
                // screen.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.pausa);
                    //Nombre del siguiente ejercicio
                    String ejercicioNext = MainActivity7.this.ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNext);
                }

                // Skipping forward goes to the same pause screen that opens when the countdown
                // ends normally.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //cuadro de dialogo de cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows; the countdown is paused here, and the dialog's close and
                // continue buttons leave it paused.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	gifImageView.stopAnimation();
            	// Pausing before the share chooser opens keeps the countdown from running while
            	// the user is in another app.
            	isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes the filled part shrink toward the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so every later voice cue has a helper to pass its
        // text to.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        //ACTUALIZAR: update the countdown
        long millisInFuture = duration * 1000;
        // With 35 seconds, the first timer starts at 35000 ms; the seconds text uses integer
        // division, so 34999 ms shows 34.
        long countDownInterval = 100;

        // Same tick logic as the continue button's timer, but starting from the full duration.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    //*ACTUALIZAR: update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //ACTUALIZAR: tiempo restante
                    long actualizartimeRemaining = millisUntilFinished;
                    timeRemaining = actualizartimeRemaining;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested at creation, so it can load while the exercise runs
        // and be shown from the close dialog.
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the continue click reuses its logic: it clears the flags and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close-routine dialog and pauses, as the close
        // button does.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog; creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which, like
            // close and continue, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configurar los OnClickListeners para los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Starts the workout activity, shows the interstitial only when the monthly flag is
            // false, then marks the screen cancelled and finishes it.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Iniciar la actividad
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));
                    // Mostrar anuncio de pantalla completa
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps any tick that comes before finish completes from
                    // updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing alone does not restart the timer; the continue button on the screen must
            // be tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs from the timer's onFinish; it empties the bar, plays the enabled cues, then hands over
     * to the next pause screen.
     */
    private void onCountdownFinish() {

        //establece la barra de progreso en 0
        progressBar.setProgress(0);

        //Pitido (verificar SI o NO en ajustes)
        if (sharedPref.getBoolean("pito", true) == true) {
            // The whistle plays when the "pito" preference is true or unset.
            SoundPool.playWhistle(this.getApplicationContext());
        }

        //ejecuta la voz (verificar SI o NO en ajustes)
        if (sharedPref.getBoolean("voz", true) == true) {
            String text = getResources().getString(R.string.pausa);
            //Nombre del siguiente ejercicio
            String ejercicioNext = MainActivity7.this.ejercicioNext;
            // The spoken text is the pause string joined directly to the next exercise name, with
            // no separator added.
            ttsManager.initQueue(text + ejercicioNext);
        }

        //Va a la siguiente actividad
        Intent intent = new Intent(this, Pause_8.class);
        // The same screen the right arrow opens, reached here with no transition animation.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner
    private void setUpBottomBanner() {
        // The request is built with the class's test device id before the banner starts loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing a banner changes no state here.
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
     * The banner is resumed and paused together with the activity; the null check covers it not
     * having been found.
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
     * Destroying the banner frees its resources when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Interstitial
    private void requestNewInterstitial() {
        // Each call builds a new request with the test device id and starts loading the next
        // interstitial.
        AdRequest.Builder adRequestBuilder;
        adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest unifiedRequest = adRequestBuilder.build();
        mInterstitialAd.loadAd(unifiedRequest);
    }

}
