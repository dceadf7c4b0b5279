/*
 * Shows a 60-second rest countdown before the next exercise, with an animated GIF of that
 * exercise, an optional bottom banner ad and controls to pause, resume, skip, go back, share or
 * quit the routine. onCreate wires every control and starts a CountDownTimer whose ticks update a
 * number, a progress bar and timeRemaining. The shared isPaused and isCanceled flags stop it: each
 * control only sets a flag, and the next tick cancels the timer. Resuming builds a new timer from
 * timeRemaining. When a timer runs out it can whistle and speak the exercise name, then opens
 * MainActivity5. onStop and onStart pause a running countdown and resume it when the screen is
 * shown again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file where subscription flags are read and written by key.
     */
    public static final String PREF_FILE= "MyPrfDB";//shared preferences file name

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    /**
     * Returns false when the key has never been saved, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){

        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /* Text to Speech */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen by the arrows or the quit dialog; like isPaused it makes
     * the next tick cancel the timer, and it also stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;

    /* Sounds */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /* To store remaining time */
    private long timeRemaining = 0;
    /**
     * Holds the running timer so the play button can cancel it before replacing it, and onStop can
     * cancel it directly.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart reads it to resume.
     */
    private boolean resumeOnStart = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource; this one is spoken when going back to the
        // previous screen.
        ejercicio0Name =  getResources().getString(R.string.barra_m3_1);

        ejercicioName =  getResources().getString(R.string.barra_m3_1);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif =  "barra_m3_1.gif";
        ejercicioVideo =  "UXKtMxFOe6M";

        TextView tituloView = findViewById(R.id.titulo);

        // set the exercise title
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the GIF asset can't be read, the IOException is dropped: the view stays empty and the
        // rest of the screen is still set up.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageView = findViewById(R.id.ejer5);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout mMainLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and nothing here resumes it on return;
        // the user has to tap play.
        mMainLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent m = new Intent(Pause_5.this, DetailActCls.class);

                m.putExtra("titulo", titulo);
                m.putExtra("desc", desc);
                m.putExtra("gif", gif);
                m.putExtra("video", video);
                startActivity(m);
            }
        });

// --------------- ads

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags is enough to hide the banner; only when all are
        // false is an ad requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{

            setUpBottomBanner();
        }

// fin - ads

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        /* Sounds preferences from main activity */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Duration of the exercise (in seconds) */
        duration = Integer.parseInt("60");

        /* Progress bar to countdown time */
        progressBar = findViewById(R.id.progressBar);
        // Turned half a circle so the bar visibly empties in the other direction as the time runs
        // down.
        progressBar.setRotation(180);

        /* Text to show time remaining */
        textView = findViewById(R.id.timer);

        /* Init Text To Speech. Responsible to tell exercise names */
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so duration * 1000 is computed in int arithmetic before widening to
        // long; at 60 s it is 60000.
        long pause = duration * 1000;

        ImageView mInfo= findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown the same way as the pause button.
        mInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_5.this);

            }
        });

        // Ticks every 100 ms over the full 60000 ms.
        countDownTimer = new CountDownTimer(pause, 100) {

            public void onTick(long millisUntilFinished) {


                // Pausing has no direct handle on this timer; it only flips a flag, and this
                // branch cancels the timer on the next tick. timeRemaining then keeps the last
                // value reached here.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Scales remaining time to a percentage: with duration 60 the divisor is 600,
                    // so 60000 ms gives 100, 30000 ms gives 50 and values under 600 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));


                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            // Preferences "pito" (whistle) and "voz" (voice) default to on when never set.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);

                startActivity(intent);

                Pause_5.this.overridePendingTransition(0, 0);

                // finishAffinity closes this screen and the activities below it in the same task,
                // so back from MainActivity5 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


// --------------------------------------------------------------

        ImageView mClose = findViewById(R.id.buttonClose);
        mClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView mShare = findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                Pause_5.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

// --------------------------------------------------------------

        ImageView mPlay = findViewById(R.id.continuar);
        // Resume path: also called by onStart through performClick. It clears both flags before
        // creating the new timer; if either stayed set, the new timer would cancel itself on its
        // first tick.
        mPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {

                    Resources res =  getResources();
                    final String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer may still exist if it hasn't ticked since pausing, so it is
                // cancelled before being replaced to avoid two timers driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last remaining time recorded by a tick; the per-tick logic and
                // finish behaviour repeat those of the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full duration, so the bar continues from where
                            // it stopped, e.g. 30000 ms left shows 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));


                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);

                        startActivity(intent);

                        Pause_5.this.overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

// ------------------------------------

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing stops the GIF at once, but the countdown stops only on its next tick, at most
        // 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res =  getResources();
                    final String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

// -------------------------------------

        ImageView mAtras = findViewById(R.id.left);
        // Sets both flags so the running timer cancels itself and can't fire onFinish and open
        // MainActivity5 after this screen has moved to MainActivity4.
        mAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);

                startActivity(intent);

                Pause_5.this.overridePendingTransition(0, 0);

                // Unlike onFinish, finish() closes only this activity, leaving the rest of the
                // back stack in place.
                finish();

            }
        });

// ------------------------------------------

        ImageView mSig = findViewById(R.id.right);
        // Skips the rest of the pause: both flags stop the timer, then it goes to the same next
        // screen that onFinish opens.
        mSig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);

                startActivity(intent);

                Pause_5.this.overridePendingTransition(0, 0);

                finish();

            }
        });
    }
// ------------------------------------------------------------------
// Fin OnCreate


    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume runs only once per stop/start
        // cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one that
        // was already paused or cancelled stays as it is after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the quit dialog instead of leaving, and pauses the countdown while the dialog
        // is shown.
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // open a Dialog when android back button is clicked
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog as soon as it is constructed; callers keep no reference to
         * it.
         */
        private DialogCerrarRutina(Context context) {
            // Show the Alert Dialog box

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap just dismisses it; like the close and continue
            // buttons this leaves the countdown paused until play is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCerrar= dialog.findViewById(R.id.buttonCerrar);
            Button mSalir= dialog.findViewById(R.id.buttonSalir);
            Button mContinuar= dialog.findViewById(R.id.buttonContinuar);


            mCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Marks the timer as cancelled so a pending tick stops it instead of firing
                    // onFinish after leaving.
                    isCanceled = true;

                    finish();

                    // Goes to the routine's overview screen. The dialog itself is not dismissed
                    // here, only its host activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads Bottom Banner Ad.
     */

    private void setUpBottomBanner() {
        // The request marks the DEVICE_ID device as a test device for the ad service.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd is called, and its callbacks are empty, so ad load
        // results have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner that was never found; hidden banners are still resumed,
        // paused and destroyed.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view's resources when the activity goes away.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
