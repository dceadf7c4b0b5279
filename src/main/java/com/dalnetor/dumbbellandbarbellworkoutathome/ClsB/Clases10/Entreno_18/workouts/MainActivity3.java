/*
 * Runs one timed exercise screen of a workout. onCreate loads the exercise name, description and
 * an animated GIF from assets, wires the buttons, and starts a 35-second countdown that drives a
 * text timer and a progress bar. Pause, info, share, close and back set isPaused, and the running
 * timer cancels itself on its next tick. The continue button builds a fresh timer from the
 * remaining time stored at the last tick, and onStop and onStart use the same path to halt and
 * resume a running countdown while the screen is hidden. When the countdown ends, or the user
 * skips either way, optional whistle and spoken cues play and the activity hands over to a pause
 * screen and finishes; banner and interstitial ads load unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Added to every ad request built here so that device is registered as a test device.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding the subscription flags; the voice and whistle
     * settings are read from the default preferences instead.
     */
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving forward or
     * when the countdown ends.
     */
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the countdown; onTick checks it and cancels the timer, so a
     * pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good; besides stopping the timer, it keeps onStop
     * from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mItemPref){
        return getPreferenceObject().getBoolean(mItemPref,false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String mItemPref, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(mItemPref, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Forzar orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m6_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_2);
        // The GIF is read from the assets folder by this file name, and the same name is passed to
        // the detail screen.
        ejercicioGif = "man_m6_2.gif";
        ejercicioVideo = "upB97ldQdbM";
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        // Establece la imagen de fondo del ImageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07); // Cambia la imagen aquí

        // Establece el título en el TextView
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes; an IOException leaves
        // the view without animation while the rest of onCreate still runs.
        try {
            byte[] inputData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(inputData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous listener below capture the values.
        final String ejerciNombre = ejercicioName;
        final String ejerciDesc = ejercicioDesc;
        final String ejerciGif = ejercicioGif;
        final String ejerciVideo = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and flags the timer to cancel on its next tick.
        // Because isPaused is already true when onStop runs, no resume is armed, so the countdown
        // stays paused until continue is pressed on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity3.this, DetailActCls.class);

                myIntent.putExtra("titulo", ejerciNombre);
                myIntent.putExtra("desc", ejerciDesc);
                myIntent.putExtra("gif", ejerciGif);
                myIntent.putExtra("video", ejerciVideo);

                startActivity(myIntent);
            }
        });

        // Default preferences hold the sound settings; the keys voz and pito default to true, so
        // voice and whistle cues are on unless stored as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationStr = "35";
        // duration is 35 seconds, giving the 35,000 ms countdown set up below.
        duration = Integer.parseInt(durationStr);

        ImageView boton_info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Like the detail button, this pauses without arming an automatic resume; the dialog
        // instance is not kept in a field.
        boton_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogSuperSet = new DialogInfoSuperSet(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //verify subscribes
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume: any timer still alive is canceled before a new one is made, so two timers never
        // tick at once. Both flags are cleared first because the new timer's onTick checks them.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the field, so the new timer starts from the value held at the
                // moment of the click.
                long timeRemaining = MainActivity3.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Ajusta el intervalo de tiempo si es necesario
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza tu UI aquí
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350 for 35 seconds, so 35,000 ms maps to 100,
                            // 17,500 ms to 50 and 0 ms to 0; the bar drains as time runs out.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Llama a tu método onCountdownFinish aquí
                        onCountdownFinish();
                    }
                }.start();

                String alerta_weiter;
                // ttsManager is assigned later in onCreate, but this listener can only run after
                // onCreate returns, by which point it is set.
                if (sharedPref.getBoolean("voz", true)) {alerta_weiter = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(alerta_weiter);}
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and the
                // last value saved in timeRemaining is where continue will pick up.
                gifImageView.stopAnimation();
                String alerta_pause;
                if (sharedPref.getBoolean("voz", true)) {alerta_pause = getResources().getString(R.string.sn_pause); ttsManager.initQueue(alerta_pause);}
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Skipping back speaks the pause cue with the current exercise's name, opens Pause_3 with
        // no transition animation and finishes this activity; isCanceled keeps onStop from arming
        // a resume.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                String pausa_7, nombre_7;
                if (sharedPref.getBoolean("voz", true)) {pausa_7 = getResources().getString(R.string.pausa); nombre_7 = ejercicioName; ttsManager.initQueue(pausa_7 + nombre_7);}
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forward does the same, but it names the next exercise and opens Pause_4, the
        // same target as a finished countdown.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                String pausa_7, nombre_7;
                if (sharedPref.getBoolean("voz", true)) {pausa_7 = getResources().getString(R.string.pausa); nombre_7 = ejercicioNext; ttsManager.initQueue(pausa_7 + nombre_7);}
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /////////////////////////////////////////////////////////JAVA ALERTA PERSONALIZADA

        ImageView boton_cerrar = (ImageView) findViewById(R.id.buttonClose);
        boton_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF and countdown halt while the close dialog is open; its dismiss buttons
                // leave them halted until continue is pressed.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView boton_share = (ImageView) findViewById(R.id.buttonShare);
        boton_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the timer like the other overlays, then sends a plain-text link
                // through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /////////////////////////////////////////////////////////ID Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation flips the bar so it fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer); // Obteniendo la referencia del TextView
        // Created before the first timer starts, since a finishing countdown speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 × 1000 = 35,000 ms. This local only seeds the first timer; the field stays 0 until
        // the first tick stores a value.
        long timeRemaining = duration * 1000;

        // Uses the same tick logic as the continue button's timer: each tick either cancels the
        // timer when it is paused or canceled, or updates the text, the bar and the stored
        // remaining time.
        countDownTimer = new CountDownTimer(timeRemaining, 100) { // Ajusta el intervalo de tiempo si es necesario
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualiza tu UI aquí
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity3.this.timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Llama a tu método onCountdownFinish aquí
                onCountdownFinish();
            }
        }.start();

        /////////////////////////////////////////////////////////FRANG AD

        //Initialize the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //Set the Interstitial Ad Unit Id
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new interstitial is requested each time one is closed, so one can be loading for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested up front so it may have loaded by the time the user
        // exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Resumes by simulating a tap on continue, which rebuilds the timer from timeRemaining and
        // speaks the resume cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted here and marked for resume; one
        // already paused or canceled is left as it is. The timer is canceled directly so no ticks
        // run while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the close dialog and pauses, as the close button
        // does.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);  // Reinicia el progreso
        String pausa, nombre;

        // Tocar silbato
        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}

        // Iniciar voz alerta
        if (sharedPref.getBoolean("voz", true)) {pausa = getResources().getString(R.string.pausa); nombre = ejercicioNext; ttsManager.initQueue(pausa + nombre);}

        // Hands over to Pause_4 with no transition and finishes, the same end as the forward
        // button; the spoken cue names the next exercise.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /////////////////////////////////////////////////////////BOTTOM BANNER / START
    private void setUpBottomBanner(){
        // Each banner request registers the DEVICE_ID test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Called when the ad is closed
            }

            @Override
            public void onAdLoaded() {
                // Called when an ad loads into the view
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's resume, pause and destroy, so it stops and
        // restarts with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Called when the current activity is paused
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Called when the current activity is destroyed
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /////////////////////////////////////////////////////////BOTTOM BANNER / NDE

    /////////////////////////////////////////////////////////FRANG AD / START
    private void requestNewInterstitial(){
        // Builds the same kind of request as the banner and loads it into the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /////////////////////////////////////////////////////////FRANG AD / NDE

    //////////////////////////////////////////////////////////// CUADRO ALERTS

    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit confirmation in one step, so creating an instance is
         * all a caller does; the instance itself is never stored.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Detectar si el alert esta fuera
            dialog.setCancelable(true);

            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView boton_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The corner close and the continue button only dismiss; neither resumes the
            // countdown, so the user still presses continue on the main screen.
            boton_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the routine screen and shows an interstitial unless the monthly flag is
            // true. It then sets isCanceled so onStop does not arm a resume, dismisses the dialog
            // and finishes this activity.
            button_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));

                    //verify subscribes
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //monthly subscribed
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //biyearly subscribed
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //yearly subscribed
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Because the dialog is cancelable, a tap outside it or the back key also dismisses
            // it, with the same effect as continue.
            dialog.show();
        }
    }

    //////////////////////////////////////////////////////////// NDE CUADRO ALERTS
}
