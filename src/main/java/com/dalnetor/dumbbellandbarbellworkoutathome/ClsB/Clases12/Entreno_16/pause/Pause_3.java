/*
 * A timed rest screen shown before an exercise: it shows the exercise name and looping GIF, counts
 * down 60 seconds on a text label and a progress bar, then plays a whistle and speaks the name
 * (each if its preference allows) and opens MainActivity3. The countdown, the buttons and the
 * lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields. Setting either flag
 * does not stop the timer at once; the next tick sees it and cancels. Resuming builds a new timer
 * from timeRemaining, and onStop/onStart use resumeOnStart to pause and resume a running countdown
 * automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Name of Shared Preferences Repository
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Builds a fresh editor on every call, so each save commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String prf) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(prf, false);
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String prf, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(prf, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Copies of the exercise data, sent as extras when the info panel opens the detail screen.
     */
    String titulo0, desc0, gif0, video0;

    /**
     * Building an instance shows the dialog at once; callers only need the constructor. Closing or
     * continuing only dismisses it and leaves the countdown paused, so the user must press the
     * on-screen continue button to resume.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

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

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown cancelled so a pending tick stops the timer before this
                    // screen finishes.
                    isCanceled = true;

                    Pause_3.this.finish();

                    Intent mainActivityIntent = new Intent(Pause_3.this.getApplicationContext(), Clase12ActivityEntreno16.class);
                    Pause_3.this.startActivity(mainActivityIntent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    String ejercicioName, ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both name fields get the same string, so going back and going forward speak the same
        // name.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";


        TextView t1 = findViewById(R.id.titulo);
        t1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);


        // A GIF missing from assets is silently skipped and the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView iv = findViewById(R.id.ejer3);
        iv.setImageResource(R.drawable.ic_ejercicios);
        iv.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView v = findViewById(R.id.image);
        v.setImageResource((R.drawable.clases_b_09));
        // Copied after the exercise values are set, so the info panel always sends the current
        // exercise.
        titulo0 = ejercicioName;
        desc0 = ejercicioDesc;
        gif0 = ejercicioGif;
        video0 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown; isPaused is then already true when onStop
        // runs, so the timer is not resumed automatically on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActCls.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);
                startActivity(i);
            }
        });

        // ANUNCIO INFERIOR
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // The banner is loaded only when the monthly flag is false; otherwise it is hidden, and
        // the biyearly and yearly checks are reached only inside the monthly branch.
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthly == true) {

            AdView adview = (AdView) findViewById(R.id.av_bottom_banner);
            adview.setVisibility(View.GONE);

            boolean biy = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biy == true) {

                AdView ad = (AdView) findViewById(R.id.av_bottom_banner);
                ad.setVisibility(View.GONE);

                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly == true) {

                    AdView ad1 = (AdView) findViewById(R.id.av_bottom_banner);
                    ad1.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Separate from PREF_FILE: the sound switches "pito" and "voz" come from the default
        // preferences, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, so 60 gives a start of 60000 ms and a progress divisor of 600.
        duration = Integer.parseInt("60") ;
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is flipped so it empties toward the opposite side as the time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        start = duration*1000;

        ImageView jodInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before showing the info dialog; it stays paused until continue is
        // pressed.
        jodInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Context context = Pause_3.this;
                DialogInfoClase9Entreno8 dialog = new DialogInfoClase9Entreno8 (context);

            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(start, 100) {

            public void onTick(long millisUntilFinished) {


                // A set flag leaves the label, bar and timeRemaining at the last running tick,
                // which is where continue resumes.
                if(!isPaused && !isCanceled){

                    textView.setText("" + millisUntilFinished / 1000);
                    // Converts remaining ms to a percentage of the full rest: with duration 60,
                    // 30000 / 600 gives 50 and 60000 / 600 gives 100.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    // Stopping the timer from inside its own tick is what actually halts the
                    // countdown after a pause or cancel.
                    cancel();

                }

            }

            // Reached only when the countdown runs out uninterrupted; it moves on to the exercise
            // screen.
            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String nombre1 = ejercicioName;
                    ttsManager.initQueue(nombre1);
                }

                progressBar.setProgress(0);
                Intent timer1 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(timer1);
                overridePendingTransition(0, 0);
                // Ends this screen together with the activities below it in the task that share
                // its affinity, so back does not return here.
                finishAffinity();

            }

        }.start();



        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The dialog is created first, then the animation and countdown are paused behind it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               Pause_3.DialogCerrarRutina dial2 = new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown too, and it stays paused when the user comes back.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //share
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        // Also triggered by onStart after an automatic pause, so the "continue" phrase is spoken
        // then as well when voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz", true)) {

                    String m1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(m1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // resume the countdown from the time left when paused
                if (countDownTimer != null) {
                    // Cancels any timer still running so two countdowns never update the views at
                    // once.
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time, with the same tick and finish
                // rules as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {


                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String nombre1 = ejercicioName;
                            ttsManager.initQueue(nombre1);
                        }

                        progressBar.setProgress(0);
                        Intent timer1 = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(timer1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String m1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(m1);
                }

            }

        });


        ImageView left = findViewById(R.id.left);
        // Cancels the countdown and opens MainActivity2; finish() rather than finishAffinity()
        // keeps earlier activities in the task.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //left
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String m = ejercicio0Name;
                    ttsManager.initQueue(m);
                }

                Intent mainActivityIntent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity3 without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String mName= ejercicioName;
                    ttsManager.initQueue(mName);
                }

                Intent mainActivityIntent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(mainActivityIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }

    /**
     * Start length of the first countdown in ms, which is duration times 1000.
     */
    private long start;
    private TTSManager ttsManager = null;
    private TextView textView;
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by pause, info, share, close, back and onStop; each tick checks it and cancels the
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set by leaving the screen via exit, left or right; it is cleared only by continue.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining ms seen by a running tick; it is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was still running, so onStart resumes just
     * that case.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;


    /**
     * Restarts the GIF each time the screen becomes visible, and resumes the countdown only if
     * onStop paused it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener so resuming uses the same steps as a
            // user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown the user had already paused or cancelled is left as is; only a running one is
     * marked for resumption.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it shows the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dial2 = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Loads the bottom banner with DEVICE_ID registered as a test device; the listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {

        //test
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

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
     * Passes the activity lifecycle on to the banner view; the null check covers the case where no
     * banner is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner view when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
