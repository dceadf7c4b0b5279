/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF read from assets
 * and counts down 35 seconds with a number and a progress bar. When the time runs out, or when the
 * user skips, it moves on to a pause screen. The isPaused and isCanceled flags are shared by every
 * button handler, the lifecycle methods and the timers: a running CountDownTimer cancels itself on
 * its next tick once either flag is set, and timeRemaining keeps the last tick's value so the play
 * button can restart from there. Subscription flags in preferences decide whether the ad banner
 * loads, and the "voz" and "pito" preferences control spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It is used both to build the timer length in milliseconds and as
     * the scale for the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while the timer was running. The play button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart restarts it when the screen
     * comes back.
     */
    private boolean resumeOnStart = false;

    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;


    /**
     * Name of the private preferences file where the subscription flags are read and written.
     */
    public static final String PREF_FILE = "MyPrfDB"; //SharedPreference file path
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the item has never been stored, so the app treats the user as not
     * subscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item,false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value){
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Fixed content for this exercise. ejercicioNext names the following exercise and is
        // spoken when skipping forward or when the countdown ends.
        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Leer el archivo GIF desde los activos
        byte[] gifBytes = null;
        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty
        // while the timer and buttons still work.
        try {
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String name = ejercicioName;
        final String ejer = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView3 = findViewById(R.id.ejer12);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout3 = findViewById(R.id.info);
        layout3.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {


                        // Setting isPaused makes the running timer cancel itself on its next tick.
                        // The time left stays in timeRemaining, so play resumes from that point
                        // after returning from the detail screen.
                        gifImageView.stopAnimation();
                        isPaused = true;


                        Intent intent = new Intent(MainActivity12.this, DetailActCls.class);

                        intent.putExtra("titulo", name);
                        intent.putExtra("desc", ejer);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);


                        startActivity(intent);


                    }
                }
        );

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds, which gives a 35,000 ms countdown below.
        duration = Integer.parseInt("35");

        //Boton de información
        ImageView imageView2 = findViewById(R.id.buttonInfoClases);
        imageView2.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase9Entreno1(MainActivity12.this);
                    }
                }
        );

        //Banner Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. In that case the biyearly and
        // yearly checks change nothing further. When the monthly flag is false, the ad loads
        // whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }


        //Botón play
        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Resumes from the remaining time, not the full duration. For example,
                        // pausing with 12,400 ms left starts a new 12.4 s timer.
                        long durationInMillis = timeRemaining;
                        long tickInterval = 100;

                        // Cancels any earlier timer first, so two timers never update the same
                        // views or both call onCountdownFinish.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(durationInMillis, tickInterval) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    this.cancel();
                                } else {
                                    // Integer division truncates, so 12,999 ms shows as 12.
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // The divisor is 35 × 10 = 350. So 35,000 ms gives 100, 17,500
                                    // ms gives 50, and the bar shrinks in step with the time left.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }
                            @Override
                            public void onFinish() {

                                onCountdownFinish();
                            }
                        }.start();

                        //Voz TextToSpeech
                        if (sharedPref.getBoolean("voz", true)) {
                            String key = getResources().getString(R.string.sn_weiter);
                            // ttsManager is created near the end of onCreate, before any click can
                            // reach this handler.
                            ttsManager.initQueue(key);
                        }
                    }
                }
        );


        //Botón de pausa
        ImageView imageView1 = findViewById(R.id.pausa);
        imageView1.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        // The pause flag is set after the spoken cue. The timer then stops on its
                        // next tick and keeps its value in timeRemaining for the play button.
                        gifImageView.stopAnimation();
                        //Voz TextToSpeech
                        if (sharedPref.getBoolean("voz", true)) {
                            String key = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(key);
                        }
                        isPaused = true;

                    }
                }
        );

        //Ejercicio anterior
        ImageView submitCommandleft = findViewById(R.id.left);
        submitCommandleft.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {

                        // Setting both flags stops the running timer on its next tick. It also
                        // stops onStop from arming resumeOnStart while this screen closes.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa = getResources().getString(R.string.pausa);
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(pausa + ejercicio);
                        }

                        // Goes back to the pause screen before this exercise. finish removes this
                        // screen from the back stack.
                        Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                        startActivity(intent);
                        // Passing zero resources turns off the transition animation between the
                        // two screens.
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );
        //Ejercicio siguiente
        ImageView submitCommandRight = findViewById(R.id.right);
        submitCommandRight.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {

                        isPaused = true;
                        isCanceled = true;



                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa = getResources().getString(R.string.pausa);
                            String ejercicio = ejercicioNext;
                            ttsManager.initQueue(pausa + ejercicio);
                        }

                        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );
        //Cerrar Ejercicio
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        // The dialog opens and the timer pauses. Closing or continuing from the
                        // dialog does not resume the timer, so the user must press play again.
                        new DialogCerrarRutina(MainActivity12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // Shares the store page address as plain text through the system chooser.
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                }
        );

        // Inicializar el ProgressBar y el TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180); // Establecer la orientación inicial del ProgressBar
        textView = findViewById(R.id.timer);

        // Inicializar el TextToSpeech
        ttsManager = new TTSManager();
        // Must run before any handler calls initQueue on ttsManager.
        ttsManager.init(this);
        //Calcular Milisegundos
        long durationInMillis = duration * 1000;

        // Comenzar la cuenta atrás
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            // Same tick logic as the play button's timer. It starts at 35,000 ms with a tick every
            // 100 ms, so the display and progress update about ten times per second.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    /**
     * performClick reuses the play handler. That handler builds a new timer from timeRemaining
     * and, with voice enabled, speaks the start cue again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is paused and marked for resume. If the user had already paused or
     * left, the flag stays false and the screen stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, because no further ticks arrive to check
            // isPaused while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Does not call super, so Back never closes the screen directly. It only shows the exit dialog
     * and pauses.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It empties the bar, plays the whistle and announces the next
     * exercise (each only if its preference is on, defaulting to true), then replaces this screen
     * with the next pause screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        //Pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz TextToSpeech
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

        //Pantalla de pausa Timer
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Building this object shows the dialog immediately, and the object itself is not kept.
         * Its close icon and continue button only dismiss it. Its exit button cancels the exercise
         * and returns to the routine screen.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnClose2 =  dialog.findViewById(R.id.buttonSalir);
            Button btnClose3 =  dialog.findViewById(R.id.buttonContinuar);


            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnClose2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the timer stopped and stops onStop from arming a resume
                    // while this screen finishes.
                    isCanceled = true;

                    // getApplicationContext here belongs to the enclosing activity, because this
                    // is an inner class.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            btnClose3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;
    /**
     * Called only when the monthly subscription flag is false. It loads one ad request built with
     * the test device id.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // Test device id
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to events triggered by the banner.
        mBottomBanner.setAdListener(new AdListener() {
            // No action is taken when an ad loads or is closed. The listener is attached but its
            // methods are empty.
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdClosed() {
                // Code to be executed when the user returns to the app after viewing an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the AdView so ad refresh restarts. The null check covers the case
        // where the view was not found.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses ad refresh while the activity is not in the foreground.
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the AdView to release its resources when the activity goes away.
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

}
