/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a reversed progress bar and a seconds label, and then
 * moves to the next rest screen. The pause, continue, back and forward buttons work together with
 * onStop and onStart through the shared isPaused, isCanceled and timeRemaining fields. A running
 * timer cancels itself on its next tick once either flag is set, and resuming builds a new timer
 * from the last stored remaining time. Spoken cues go through a TTSManager and a whistle through
 * SoundPool, each switched by default shared preferences. Banner and interstitial ads are shown
 * unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One instance drives a single exercise; it finishes itself whenever it hands over to a rest
 * screen or leaves the routine, so it is never reused for the next exercise.
 */
public class MainActivity13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Created in onCreate after all click listeners are registered; the listeners only use it when
     * clicked, by which time it is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops the countdown; the running timer checks it on each tick and
     * cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving (back, forward, exit); like isPaused, it is cleared only by
     * the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value. Example: pausing with about 12.3 s left keeps roughly 12300 here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes just a countdown
     * the system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; it also scales the progress value, since duration*10 ms is one
     * percent of the run.
     */
    private int duration;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * This store is separate from the default preferences that hold the voice and whistle
     * switches; here it is only read for the subscription flags.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * This method will return the preference object
     * */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * This method will return the editor object
     * */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * This method is used to get Boolean value from shared preference
     * */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * This method is used to store Boolean value to shared preference
     * */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the caller until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Orientacion vertical
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        final Resources res = getResources();

        // Gif //
        ejercicioName = res.getString(R.string.man_m3_21);
        ejercicioDesc = res.getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        // ejercicioNext is what the forward button and the finished countdown announce;
        // ejercicioName is what the back button announces.
        ejercicioNext = res.getString(R.string.man_m3_21);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView textViewDetail = findViewById(R.id.titulo);
        textViewDetail.setText(ejercicioName);


        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array and hands it to the view, which decodes
            // and animates it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}


        // Copied into final locals so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView buttonEjer = findViewById(R.id.ejer13);
        buttonEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The pause is not undone on return from the detail screen: onStop finds isPaused
                // already true, so resumeOnStart stays false and the user must press continue.
                isPaused = true;

                Intent intentPeticion = new Intent(MainActivity13.this, DetailActCls.class);
                intentPeticion.putExtra("titulo", titu);
                intentPeticion.putExtra("desc", des);
                intentPeticion.putExtra("gif", gif);
                intentPeticion.putExtra("video", video);

                startActivity(intentPeticion);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35 seconds, which gives 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        //info SerieRepes
        ImageView buttonInfoClase = findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor call builds and shows the dialog; the timer stays paused until
                // continue is pressed.
                new DialogInfoClase9Entreno3(MainActivity13.this);// se crea dialog de info
            }
        });

        //----------------------------------ADMOB-------------------------------------------------
        // Banner Bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true, whatever the other two keys hold;
        // when it is false the banner is loaded. A key missing from the store reads as false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Boton de Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este es el metodo para Resumir
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Especificar el tiempo restante en el CountDownTimer
                long timeRemaining = MainActivity13.this.timeRemaining;
                    if (countDownTimer != null) {
                        // Cancelling the old timer first stops two timers from ticking together
                        // and both calling onCountdownFinish, for example when continue is pressed
                        // twice.
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                // Show Time In Seconds in TextView
                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                // Set time in progress bar
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                // Actualizar el tiempo restante
                                MainActivity13.this.timeRemaining = millisUntilFinished;
                            } else {
                                // Cancelar el CountDownTimer si el temporizador está pausado o cancelado
                                cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Hands over to the end-of-exercise step shared with the first timer.
                            onCountdownFinish();
                        }
                    };
                    // Inicia el CountDownTimer
                    countDownTimer.start();



                // The voice switch defaults to on when the preference was never set.
                if(sharedPref.getBoolean("voz",true)){
                    //Text to Speech Contar
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }
            }
        });

        //Boton de Pausar
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este es el metodo para Pausar
                gifImageView.stopAnimation();
                // Pause does not cancel the timer directly; setting isPaused below makes the next
                // tick cancel it.
                if(sharedPref.getBoolean("voz",true)){
                    //Text to Speech Pausa
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });


        // Boton Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este es el metodo para ir hacia atras, pausar
                isPaused = true;
                // With isCanceled set, onStop does not arm resumeOnStart while this screen is
                // finishing.
                isCanceled = true; // Marcar el CountDownTimer como cancelado
                if(sharedPref.getBoolean("voz", true)){
                    // Text to Speech Descanso
                    String descanso = getResources().getString(R.string.pausa);
                    String nextSazpSpeak = ejercicioName;

                    // Joins the rest phrase and the exercise name into one utterance.
                    ttsManager.initQueue(descanso
                            + nextSazpSpeak);

                }

                // Back leads to the Pause_13 rest screen; the zero transition pair turns off the
                // animation, and finish() removes this screen from the back stack.
                Intent intent=new Intent(MainActivity13.this , Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity13.this.finish();
            }

        });

        // Boton Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Este es el metodo para ir hacia adelante, pausar
                isPaused = true;
                isCanceled = true; // Marcar el CountDownTimer como cancelado
                if(sharedPref.getBoolean("voz", true)){
                    // Text to Speech Descanso
                    String descanso = getResources().getString(R.string.pausa);
                    String nextSazpSpeak = ejercicioNext;

                    ttsManager.initQueue(descanso
                            + nextSazpSpeak);

                }

                // Forward goes to Pause_14, the same screen the finished countdown opens.
                Intent intent=new Intent(MainActivity13.this , Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity13.this.finish();
            }

        });


        //BUTTON Close Rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog Cerrar Rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //BUTTON compartir
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Share a link to the app
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                // createChooser lets the user pick which app gets the shared text.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the other side as the remaining percentage
        // drops.
        progressBar.setRotation(180); // Cambiar el sentido cuenta Cuneta Atras
        // progressBar and textView must be assigned before the first timer starts, because its
        // ticks write to both.
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);


        // Para iniciar el contador
        long duracionMillis = duration * 1000;

        countDownTimer = new CountDownTimer(duracionMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Show Time In Seconds in TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Set time in progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el CountDownTimer si el temporizador está pausado o cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Inicia el CountDownTimer
        countDownTimer.start();





        //----------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {
        }

        //intersticial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts each time the screen
        // returns.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses the continue handler: it clears both flags, rebuilds the
            // timer from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; a timer the user paused, or
        // a screen that is leaving, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Dialog Cerrar Rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may have left it above 0.
        progressBar.setProgress(0);

        // what to do when countdown finished
        if(sharedPref.getBoolean("pito",true)){
            //Sound Play Whistle
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)){
            // Text to Speech "descanso nächste"
            String descanso = getResources().getString(R.string.pausa);
            String nextSazpSpeak = ejercicioNext;

            ttsManager.initQueue(descanso
                    + nextSazpSpeak);

        }
        // Same destination as the forward button, with the whistle added.
        Intent intent=new Intent(MainActivity13.this , Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity13.this.finish();
    }


    // Class Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it, and the exercise
            // stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonGoOn = dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The routine screen is started before the ad is shown, and this activity
                    // finishes further down.
                    startActivity(new Intent(getApplicationContext(),Clase10ActivityEntreno7.class));

                    //----------------------------------ADMOB-------------------------------------------------
                    //Show the Interstitial ad on the "Exit" button click
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly key is false.
                        mInterstitialAd.show();
                    }

                    // Marks the screen as leaving so that onStop does not arrange a resume.
                    isCanceled = true;

                    //----------------------------------ADMOB-------------------------------------------------
                    dialog.dismiss();
                    finish();
                }
            });
            buttonGoOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only dismisses the dialog; the countdown stays paused until the
                    // on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Este metodo es para establecer el banner Bottom
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loading starts; both of its callbacks do nothing.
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


    // Banner
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the lifecycle to the banner; onPause and onDestroy below do the same for
            // pause and destroy.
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
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //intersticial
    private void requestNewInterstitial() {
        // Builds a new request on each call: once from onCreate and again after each interstitial
        // is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
