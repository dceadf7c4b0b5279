/*
 * Runs a 60-second countdown screen for one exercise, showing its name, an animated gif read from
 * the app's assets and a circular progress bar, and when time runs out it plays a whistle, speaks
 * the exercise name and opens MainActivity24. Pausing works only through two shared flags,
 * isPaused and isCanceled, which every button, the back key and onStop set and which the running
 * timer checks on each 100 ms tick. Resuming rebuilds the timer from timeRemaining, the last value
 * a running tick saved. Left and right buttons skip to MainActivity23 or MainActivity24 at once.
 * An ad banner is loaded unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding one boolean per subscription id; it is a
     * different file from the default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE ="MyPrfDB";

    /**
     * A subscription id that was never stored counts as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Uses commit, so the value is written to disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer but can be cleared again by the continue button; isCanceled is set
     * only when the screen is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it had to interrupt a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, also used as the divisor base when scaling milliseconds to bar
     * progress.
     */
    private int duration;


    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and resets the timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = (getResources().getString(R.string.barra_m9_12));
        ejercicioName = getResources().getString(R.string.barra_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
        ejercicioGif = "barra_m9_12.gif";
        ejercicioVideo = "UpeQDYAVK2s";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable gif asset ends in the empty catch, and the screen goes on
            // without starting the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer24 = findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);

        // Effectively final copies so the anonymous listener below can capture them.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it only runs again after the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent detalle = new Intent(Pause_24.this, DetailActCls.class);
                detalle.putExtra("titulo", titulo2);
                detalle.putExtra("desc", desc);
                detalle.putExtra("gif", gif);
                detalle.putExtra("video", video);
                startActivity(detalle);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides: when it is true the banner is hidden, whatever the other
        // two keys hold, and when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences, where "pito" turns the whistle on and "voz" turns speech on; both
        // count as true when the key is missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_24.this);

        String timeValue = "60";

        // Fixed at 60 seconds, so the countdown lasts 60000 ms.
        duration = Integer.parseInt(timeValue);

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty in the opposite direction as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech engine is set up here, before any tick or button can queue a message.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        final long millisInFuture = duration *1000L;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The info dialog pauses the countdown, and closing it does not resume it.
                new DialogInfoClase9Entreno11(Pause_24.this);
            }
        });

        // Ticks every 100 ms; the first timer is started as soon as onCreate builds it.
        countDownTimer = new CountDownTimer(millisInFuture, 100L){

            @Override
            public void onTick(long millisUntilFinished) {
                // Every button that pauses or leaves only sets a flag, and the timer cancels itself
                // on its next tick, within 100 ms.
                if (!isPaused && !isCanceled){
                    // Integer division floors the seconds, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sounds are started before moving on; speech goes through the queue of the
                // TTS manager built in onCreate.
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);

                Intent weiter = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(weiter);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task, leaving MainActivity24 as the new start.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog pauses the countdown; only the dialog's exit button leaves the
                // screen.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after returning from the
                // chooser until continue is pressed.
                isPaused=true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume before the flags are cleared and the new timer starts.
                if (sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isPaused=false;
                isCanceled=false;

                // Resuming always cancels the earlier timer and builds a fresh one from the saved
                // remaining time.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // remaining time and keeps the 60-second divisor, so the bar resumes at the level
                // where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100L){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // Ends the same way as the first timer: MainActivity24 becomes the start
                        // of the task.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing needs no timer call here; the timer cancels itself on its next tick,
                // while timeRemaining keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz",true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well keeps onStop from arranging a resume while this
                // screen is left.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)){
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                Intent clas9b08 = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(clas9b08);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call when the
                // countdown ends.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to MainActivity24 before the countdown ends, with the same flags as the
                // left button.
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz",true)){
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent clas9b10 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(clas9b10);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif each time the activity becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which speaks the resume message when voice is
            // on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and marked for resuming; one
        // already paused by a button stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the close dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Its constructor builds and shows the dialog; the created object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, which, like its two dismiss
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCloseCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCloseCerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttonCloseContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCloseCerrarRutina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown waits for the continue
                    // button.
                    dialog.dismiss();
                }
            });

            buttonCloseCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not arrange a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));
                }
            });

            buttonCloseContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner(){
        // Called from onCreate only when the monthly subscription key is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a loaded or closed ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy calls; the null check
        // covers a lifecycle call that arrives before onCreate has assigned it.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
