/*
 * Runs one timed exercise screen in a workout routine. It shows the exercise title and an animated
 * GIF loaded from assets, counts down 35 seconds with a progress bar, and shows ads unless a
 * subscription flag is set. A CountDownTimer ticking every 100 ms writes the seconds left and the
 * progress, and stores timeRemaining. The pause, close, info, share and back-key handlers set
 * isPaused instead of stopping the timer directly, and the running timer cancels itself on its
 * next tick. The Continue button, and onStart after an onStop that interrupted a running count,
 * build a fresh timer from timeRemaining. When the count ends or the next arrow is tapped, the
 * screen plays optional whistle and voice cues and moves to Pause_14; the previous arrow moves to
 * Pause_13, and both finish this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the exercise fields, the timer state flags and the ad views; the flags are read inside the
 * anonymous CountDownTimer subclasses and written by the click handlers and lifecycle methods.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Passed to both the banner request and the interstitial requests through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the private preferences file that holds subscription flags keyed by order id; it is
     * separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private  InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Default preferences, read for the 'voz' voice switch and the 'pito' whistle switch.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, also used as the divisor base for the progress value (duration *
     * 10 milliseconds per progress unit).
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the exercise; the running timer sees it on its next tick and
     * cancels itself, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise through the arrows or the exit dialog; like isPaused it makes
     * onTick cancel the timer, and onStop checks both flags before arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while active; the Continue handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, and cleared by onStart when it
     * restarts the timer.
     */
    private boolean resumeOnStart = false;


    // *********** Inicio de Subsripcciones ***********
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String orderId) {
        SharedPreferences savedSession = getPreferenceObject();
        // A missing key reads as false, so an order id that was never saved counts as not
        // subscribed.
        return savedSession.getBoolean(orderId, false);
    }

    public void saveSubscribeItemValueToPref(String orderId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the value is stored before this method returns.
        editor.putBoolean(orderId, value).commit();
    }
    // *********** Final de Subsripcciones ***********


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        /** Campos para categorias y ejercicios de las rutinas **/
        ejercicioName = this.getResources().getString(R.string.barra_m7_9);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_9);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "barra_m7_9.gif";
        ejercicioVideo = "CpQdOYwppbw";
        ejercicioNext = this.getResources().getString(R.string.barra_m7_9);

        // Imagen que identifica la categoria de esta rutina
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        // Titulo que identifica el nombre de la rutina
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);


        // Gif del ejercicio
        // ---------------------------
        gifImageView = findViewById(R.id.gifImageView);

        /** Inicializas la imagen **/
        InputStream imageStream = null;
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened or read, the exception is swallowed and the view shows no animation.
        try {
            imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // imagenes de la barra inferior que caracterizan al ejercicio
        // ----------------------------------------------------------
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        // Evento que redirecciona al detalle de la clase
        // ------------------------------------------------------------------
        final String title_1 = ejercicioName;
        // Final copies let the anonymous click listener capture the current field values.
        final String desc_1 = ejercicioDesc;
        final String gif_1 = ejercicioGif;
        final String video_1 = ejercicioVideo;

        LinearLayout item = findViewById(R.id.info);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Primero se detiene el gif del ejercicio actual
                gifImageView.stopAnimation();
                // Only flags the pause, and the timer stops on its next tick; because isPaused is
                // already true when onStop runs, the count is not auto-resumed on return and waits
                // for Continue.
                isPaused = true;

                // Pasa el parametro a un nuevo activity
                Intent myIntent = new Intent(MainActivity13.this, DetailActCls.class);
                // The four extras carry the title, description, GIF asset name and video id to
                // DetailActCls.
                myIntent.putExtra("titulo", title_1);
                myIntent.putExtra("desc", desc_1);
                myIntent.putExtra("gif", gif_1);
                myIntent.putExtra("video", video_1);
                startActivity(myIntent);
            }
        });


        // Obtener los valores de los campos del cronometro
        // ---------------------------------------------------------------------------------
        // read shared prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get duration
        String str_duration = "35";
        // Fixed at 35 seconds, so the first timer runs 35000 ms and its progress starts at 35000 /
        // 350 = 100.
        duration = Integer.parseInt(str_duration);


        // Parametro de informacion sobre el ejercicio
        // ----------------------------------------------------------------------------------
        final ImageView infoBtn =  findViewById(R.id.buttonInfoClases);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Primero se detiene el gif del ejercicio actual
                gifImageView.stopAnimation();
                // Constructing DialogInfoWeider is the only step after pausing; the instance is
                // not kept.
                isPaused = true;

                // LLama a la ventana de informacion del ejercicio
                DialogInfoWeider info = new DialogInfoWeider(MainActivity13.this);
            }
        });



        //Anuncio en banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the inner checks return, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }




        // Parametros del boton Continuar. Reanuda nuevamente el cronometro
        // ----------------------------------------------------------------------------------
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Primero reanuda el gif del ejercicio actual
                gifImageView.startAnimation();
                // Both flags must be cleared before the timer starts, otherwise its first tick
                // would see them set and cancel it at once.
                isPaused = false;
                isCanceled = false;

                long countDownInterval = 100; // 100 ms
                // Starts from the value stored at the last active tick; for example, pausing with
                // 12400 ms left restarts a 12400 ms count that shows 12.
                long millisInFuture = timeRemaining;

                // Cancelling any earlier timer keeps two timers from writing to the same views
                // when Continue is pressed while a count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the seconds, so 34999 ms shows 34.
                            textView.setText("" + (millisUntilFinished / 1000));

                            // calculate progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Updated only while active, so after a pause it holds the last value
                            // shown.
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancelling from inside the tick is how pause, close and exit stop
                            // the count.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same end-of-exercise path as the first timer started in onCreate.
                        onCountdownFinish();
                    }
                }.start();


                // Al reanudar el cronometro, anuncia por voz que el ejercicio continua
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // Spoken after the timer restarts; the default of true means voice cues play
                    // unless the 'voz' preference is switched off.
                    ttsManager.initQueue(text);
                }
            }
        });



        // Parametros del boton Pausa. Pausa el cronometro
        // ----------------------------------------------------------------------------------
        ImageView pauseBtn = findViewById(R.id.pausa);
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Primero detiene el gif del ejercicio actual
                gifImageView.stopAnimation();

                // Antes de pausar el ejercicio, primero dice la palabra pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Set after queuing the cue; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last value for Continue.
                isPaused = true;
            }
        });



        // Parametros del boton atras.
        // ----------------------------------------------------------------------------------
        ImageView btnAtras = findViewById(R.id.left);
        btnAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the timer and also keeps onStop from arranging a resume
                // for this finishing activity.
                isCanceled = true;

                // Al cerrar la ventana, primero dice pausar para indicar que el ejercicio se detiene
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioAdvice = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(text + ejercicioAdvice);
                }

                // The previous arrow leads to Pause_13; overridePendingTransition(0, 0) removes
                // the transition animation, and finish drops this exercise from the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Parametros del boton siguiente.
        // ----------------------------------------------------------------------------------
        ImageView btnSiguiente = findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Al dar click sobre siguiente, primero dice pausar para indicar que el ejercicio se detiene
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioAdvice = ejercicioNext;
                    // Announces ejercicioNext, the same text onCountdownFinish speaks.
                    ttsManager.initQueue(text + ejercicioAdvice);
                }

                // Ir a la pausa 14
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                // Same destination as the natural end of the countdown.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // evento que invoca a la clase de rutinas
        // -----------------------------------------------------------------------
        final ImageView cerrarBtn =  findViewById(R.id.buttonClose);
        cerrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);

                // Luego se detiene el gif del ejercicio actual
                gifImageView.stopAnimation();
                // The timer stops on its next tick; the dialog's close and continue buttons do not
                // clear this flag, so the count stays stopped until Continue is pressed.
                isPaused = true;

            }
        });



        //compartir con redes sociales
        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Primero se detiene el gif del ejercicio actual
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // A chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Logica del cronometro
        // -----------------------------------------------------------------------------

        // set progressbar values
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills and drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // init
        ttsManager = new TTSManager();
        // Created after the click listeners that call it; those listeners only run once onCreate
        // has returned, so it is set by then.
        ttsManager.init(this);



        // start
        long countDownInterval = 100; // 100 ms
        // 35 seconds becomes 35000 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisUntilFinished / 1000));

                    // calculate progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives 50
                    // and 349 ms gives 0, so the value runs from 100 down to 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




        // Ad entrada
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){
        }
        // Each time the interstitial is closed a new one is requested, so another is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; the exit dialog shows this interstitial when the monthly flag is false.
        requestNewInterstitial();

    }



    /**
     * Restarts the GIF on every start. If onStop interrupted a running count, it resumes by
     * clicking Continue, which restarts the timer from timeRemaining and speaks the continue cue.
     */
    @Override
    protected void onStart() {
        super.onStart() ;
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the count was running when the activity stopped, this pauses it, cancels its timer at
     * once and tells onStart to resume it; a count the user already paused stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop() ;
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: the activity is not finished here; only the exit dialog
     * is shown and the count paused.
     */
    @Override
    public void onBackPressed() {
        // Muestra el dialogo de cierre y detiene el gif del ejercicio actual
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // methods
    private void onCountdownFinish() {
        // Resetea la barra de tiempo
        progressBar.setProgress(0);

        // Se Ejecuta un Pito cuando termina el tiempo del ejercicio
        // -------------------------------------------------------------------------------
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle and the voice cue each default to on and are read from the default
            // preferences.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Se ejecu voz cuando termina el tiempo del ejercicio
        // -------------------------------------------------------------------------------
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioAdvice = ejercicioNext;
            // Same cue as the next arrow: the pause text, then the next exercise name.
            ttsManager.initQueue(text + ejercicioAdvice);
        }

        // Al finalizar el ejercicio, Nos lleva a la ventana pause
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        // The natural end of the count leads to Pause_14 without animation and finishes this
        // activity.
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds and shows the exit confirmation dialog entirely in its constructor; its exit button
     * leaves the routine, while its close icon and continue button only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelButton = dialog.findViewById(R.id.buttonCerrar);
            Button  salirRutina = dialog.findViewById(R.id.buttonSalir);
            Button continuarRutina = dialog.findViewById(R.id.buttonContinuar);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine list before finish closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));

                    // condicional para mostrar o no el anuncio de la subscripcion
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    // Cancela el temporizador
                    isCanceled = true;


                    // Dismissing before finish keeps the dialog window from outliving the
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });

            continuarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown immediately; setCancelable(true) also lets the back key close it.
            dialog.show();
        }
    }


    /**
     * Called only when the monthly flag is false; it loads the banner and attaches a listener
     * whose callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestInt = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestInt);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    /**
     * Passes the lifecycle on to the banner; the null check skips the call if no banner view was
     * found.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Each call builds a fresh request with the test device id and starts a new interstitial load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
