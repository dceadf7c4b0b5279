/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and an animated
 * GIF from assets, counts down 35 seconds on a rotated progress bar and a seconds readout, and on
 * finish or on the skip buttons opens a pause screen and finishes itself. The countdown is steered
 * by two flags, isPaused and isCanceled, which every tick checks, so a button that sets either one
 * makes the next tick cancel the timer. The last seen remaining time is kept in timeRemaining, so
 * the Continue button can build a fresh timer from that point. onStop and onStart use
 * resumeOnStart to halt a running timer while the screen is hidden and restart it afterwards.
 * Voice prompts and the whistle depend on the "voz" and "pito" booleans in the default
 * preferences, while ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    //  Variables
    String ejercicioName;
    /**
     * Description, asset GIF name and video id of the current exercise; they are passed to the
     * detail screen from the info row.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows, spoken when skipping forward or when the countdown ends.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the timer instead of updating the display; cleared
     * only by the Continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise (skip, back-skip or quitting), so a stray tick cannot resume
     * the display.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran while not paused; the Continue button restarts
     * the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running timer was halted, so onStart resumes only in that case and
     * not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise length in seconds; used both for the starting time and as the progress divisor.
     */
    private int duration;

    private SharedPreferences sharedPref;  // declarar una variable SharedPreferences global

    //  The File name of Preference is Here
    public static final String PREF_FILE = "MyPrfDB";

    //  Function to get SheredPrefrance ...
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the
        // default preferences used for voice and whistle.
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //  Function to get SheredPrefrance Editer Object ...
    private SharedPreferences.Editor getPreferenceEditObject()  {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //  Get Boolean Value from SharedPrefrences according to Key
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user counts as unsubscribed until a flag
        // is stored.
        return getPreferenceObject().getBoolean(key, false);
    }

    //  Save Boolean Value in SharedPrefrences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation avoids a rotation recreating the activity and starting a
        // second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //  Contenido de la actividad
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //  Ejercicio actual
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        //  Siguiente ejercicio!
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        //  Componentes de la actividad
        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.clases_b_16);//Logo categoria Y'ejer

        //  Titulo de la actividad
        TextView tv=  findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //  Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened the view stays
            // empty and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            //Gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Herramienta necesaria
        final String finalTitle = ejercicioName;
        final String finalDescription = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        ImageView imageView = findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opens the detail screen for this exercise; setting isPaused makes the next tick cancel
        // the timer, and because onStop then sees a paused timer, the user must press Continue on
        // return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused= true;
            Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
            intent.putExtra("titulo", finalTitle);
            intent.putExtra("desc", finalDescription);
            intent.putExtra("gif", finalGif);
            intent.putExtra("video", finalVideo);
            startActivity(intent);
        }
    });


        //Dialog descripción ejercicio
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Same pause behaviour as the info row, but shows the routine info dialog instead of
        // leaving the screen.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                        new DialogInfoClase16(MainActivity9.this);
            }
        });

        //  Admob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the
        // biyearly and yearly checks inside set the same visibility; when it is false the banner
        // is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Lógica del botón "Continuar"
        ImageView continuarButton = findViewById(R.id.continuar);
        // Resumes after any pause: clears both flags and replaces the timer with a new one
        // starting at timeRemaining, for example 20000 ms left gives a 20 second countdown with
        // the bar at 20000/350 = 57.
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar la GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador en la posición guardada
                long startTime = timeRemaining;
                // The old timer is cancelled first so two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that arrives after a pause or cancel stops the timer, so the stop
                        // takes effect within one 100 ms interval.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the bar shrinks towards 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar la posición del temporizador
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // Anunciar la reanudación por voz si está habilitada
                if (sharedPref.getBoolean("voz", true)) {
                    String sn2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn2);
                }

            }
        });


        // Lógica del botón "Pausar"
        ImageView pausarButton = findViewById(R.id.pausa);
        // Pausing only stops the GIF, speaks the pause prompt and sets the flag; the running timer
        // cancels itself on its next tick.
        pausarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la GIF
                gifImageView.stopAnimation();

                // Anunciar la pausa por voz si está habilitada
                if (sharedPref.getBoolean("voz", true)) {

                    String sn2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn2);
                }

                // Pausar el temporizador
                isPaused = true;
            }
        });

        // Lógica del botón "Retroceder"
        ImageView leftButton = findViewById(R.id.left);
        // Goes back to the previous pause screen; both flags are set before leaving so the timer
        // cannot fire onFinish and open a second screen.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String sn2 = ejercicioName;
                    ttsManager.initQueue(sn + sn2);
                }

                Intent intent = new Intent (MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Disables the transition animation so the switch to the pause screen is
                // immediate.
                MainActivity9.this.overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                MainActivity9.this.finish();

            }
        });

        // Lógica del botón "Avanzar"
        ImageView rightButton = findViewById(R.id.right);
        // Skips ahead to the next pause screen, the same target onCountdownFinish uses, and
        // announces the next exercise.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.pausa);
                    String sn2 = ejercicioNext;
                    ttsManager.initQueue(sn + sn2);
                }

                Intent intent = new Intent (MainActivity9.this, Pause_10.class);
                startActivity(intent);
                MainActivity9.this.overridePendingTransition(0, 0);
                MainActivity9.this.finish();
            }
        });

        // Lógica del botón "Cerrar"
        ImageView closeButton = findViewById(R.id.buttonClose);
        // Shows the quit confirmation and pauses the exercise while it is open; dismissing it
        // leaves the timer paused until Continue is pressed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Lógica del botón "Compartir"
        ImageView shareButton = findViewById(R.id.buttonShare); // Obtener una referencia al botón "Compartir"
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la GIF
                gifImageView.stopAnimation();

                isPaused = true;

                // Compartir la aplicación
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Plain text sharing lets the system chooser offer any app that accepts text.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // get the progress bar and rotate it
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Must be set before any tick or button reads "voz" or "pito"; no callback can run before
        // onCreate returns, so this order is enough.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); // inicializar la variable global

        duration = Integer.parseInt("35");
        // 35 seconds becomes 35000 ms for the timer, which ticks every 100 ms.
        int millisInFuture = duration * 1000;

        // Start the countdown timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the Continue timer: update while running, cancel on the first
                // tick after a pause or cancel.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar la posición del temporizador
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        //Interstitial Ad Banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        // Creamos un AdListener
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a fresh interstitial after one is closed, so another is ready for the next
            // quit.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Llamamos al método para cargar el anuncio
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar la GIF
        gifImageView.startAnimation();
        // Resumes by clicking Continue in code, reusing its timer and voice logic from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Because this click runs the Continue handler, the resume prompt is also spoken when
            // returning to the screen.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is halted here and marked for resuming; a timer
        // the user paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausar la GIF
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it shows the quit confirmation and pauses the exercise.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows the quit confirmation as soon as it is constructed; the instance itself is
     * never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it and leaves the exercise
            // paused.
            dialog.setCancelable(true);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina); // Asegúrate de poner el nombre correcto del archivo XML
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });

            // Quitting returns to the routine screen, shows the interstitial only when the monthly
            // flag is false, cancels the countdown and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Crear un Intent para abrir la actividad ClaseB_16Activity
                    Intent intent = new Intent(getApplicationContext(), ClaseB_16Activity.class);

                    // Iniciar la nueva actividad
                    startActivity(intent);


                    //  Check subscriptions
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        // show is called without checking whether the ad has loaded.
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as abandoned before finishing, so no later tick or
                    // onStop resume restarts it.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue in the dialog only closes it; the timer stays paused until the screen's own
            // Continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss(); // Cerrar el cuadro de diálogo
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when a timer reaches zero: empties the bar, plays the whistle and voice prompt if
     * enabled, then moves to the next pause screen and finishes, the same exit as the forward
     * button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        //Play sound
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference defaults to true, so the whistle plays unless it was turned
            // off.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sn = getResources().getString(R.string.pausa);
            String sn2 = ejercicioNext;
            ttsManager.initQueue(sn + sn2);
        }

        Intent intent = new Intent (MainActivity9.this, Pause_10.class);
        startActivity(intent);
        MainActivity9.this.overridePendingTransition(0, 0);
        MainActivity9.this.finish();
    }

    //  ###############################################
    //  ########         AdView                ########
    //  ###############################################
    //  BannerView
    private void setUpBottomBanner() {
        // create the ad request and load the banner ad
        AdRequest.Builder builder = new AdRequest.Builder();
        // Registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest request = builder
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner's lifecycle follows the activity: resumed here, paused in onPause and destroyed
     * in onDestroy; each call is guarded because the banner field may be unset.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }


    /** Call this when the activity is paused. */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    /** Call this before activity is destroyed. */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Creamos un método para cargar el anuncio
    private void requestNewInterstitial() {
        // Uses the same test device registration as the banner; each call starts a new load that
        // replaces any ad already loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
