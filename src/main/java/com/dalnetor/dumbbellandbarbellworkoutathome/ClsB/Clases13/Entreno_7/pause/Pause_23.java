/*
 * Runs a 10-second countdown screen shown before one exercise of a giant set, with the exercise's
 * GIF, title and a progress bar, and on expiry opens the next workout screen. A framework
 * CountDownTimer ticks every 100 ms. The isPaused and isCanceled flags are shared by the buttons,
 * the lifecycle callbacks and both timers, and any tick that sees one of them set cancels its own
 * timer. The remaining time is kept in timeRemaining so the continue button can start a fresh
 * timer from where the last one stopped. A banner ad is loaded unless a stored subscription flag
 * says otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Counts down to the next exercise. Pausing only sets flags, and a new timer is built on resume
 * instead of restarting the stopped one.
 */
public class Pause_23 extends AppCompatActivity {
    /**
     * Countdown length in whole seconds. It also scales the progress value, so a change here
     * changes both the timer and the bar.
     */
    private int duration;

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches. Both
     * default to true when the key is absent. This is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown. Only the continue button and
     * onStart (through that button) clear it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned (navigating left or right, or quitting), so onStop will not
     * arrange a resume.
     */
    private  boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * File name for the subscription flags. It is opened in mode 0 (private) by the two helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product SKU that has never been stored, so the banner is shown by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String productSku){
        return getPreferenceObject().getBoolean(productSku, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String productSku, boolean value){
        getPreferenceEditObject().putBoolean(productSku, value).commit();
    }

    /**
     * Wires every control to the shared pause flags and starts the first countdown at full length.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio0Name is announced when going back, and ejercicioName when moving forward or
        // when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.man_m6_6);
        ejercicioName = getResources().getString(R.string.man_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_9);
        ejercicioGif = "man_m6_9.gif";
        ejercicioVideo = "AHwg8nLmpSs";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        /** GIF **/
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole asset into memory for GifImageView. If the asset can't be read, the
        // screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final ImageView ejer = findViewById(R.id.ejer23);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);


        //cuando clikean en el botón info
        final String mTitulo = ejercicioName;
        // Copies held in final locals so the anonymous listener below can capture them.
        final String mDesc = ejercicioDesc;
        final String mGif = ejercicioGif;
        final String mVideo = ejercicioVideo;
        LinearLayout layoutInfoBtn = findViewById(R.id.info);
        layoutInfoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses before leaving for the detail screen. Because isPaused is already set,
                // onStop won't schedule a resume, and the user must press continue on return.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", mTitulo);
                intent.putExtra("desc", mDesc);
                intent.putExtra("gif", mGif);
                intent.putExtra("video", mVideo);

                startActivity(intent);

            }

        });

        // ADS CONTAINER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is set. The biyearly and yearly checks only
        // run inside that branch, so the monthly flag alone decides whether setUpBottomBanner
        // runs.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 10, which gives a 10,000 ms countdown through millisInFuture below.
        String getIntervalTime = "10";
        duration = Integer.parseInt(getIntervalTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end, so it drains in the other
        // direction as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened: 10 * 1000 = 10000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                // Only pauses. The dialog instance is not kept, and the countdown stays stopped
                // until continue is pressed.
                isPaused = true;
                DialogInfoGiantSet dialogInfoClases = new DialogInfoGiantSet(Pause_23.this);
            }
        });



        // The 100 ms interval lets a pause take effect within about a tenth of a second, and keeps
        // the progress bar smooth.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Paused or cancelled state is only noticed here. The tick that sees a flag
                // cancels the timer, so timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 100, so the value runs from 100 at the start
                    // down to 0. For example, 7,450 ms left gives 74, while the text shows 7450 /
                    // 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice are separate switches. The voice reads out the name of the
                // exercise that comes next.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = "" + Pause_23.this.ejercicioName + "";
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from MainActivity23 won't return to this pause
                // screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                // The close dialog's dismiss buttons don't clear isPaused. After closing it, the
                // countdown resumes only through continue.
                isPaused = true;
            }
        });


        /***
         *Share View
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens a system chooser with plain text linking to the app's store page.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareBody = "https://play.google.com/store/apps/details?id="+appPackageName;

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });



        // Resumes the countdown. It is also triggered from onStart through performClick after an
        // interruption by onStop.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reads the field into a local before replacing the timer, so the new timer starts
                // from the last recorded remaining time.
                long timeRemaining = Pause_23.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any previous timer before starting the new one, so two timers never
                    // tick at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Its tick writes the outer field
                // explicitly because the local of the same name shadows it.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_23.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = "" + Pause_23.this.ejercicioName + "";
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Sets the flag only. The running timer stops itself on its next tick, within 100 ms.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
               gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled stops onStop from scheduling a resume while the next screen
                // is opening.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String ejerc = "" + ejercicio0Name + "";
                    ttsManager.initQueue(ejerc);
                }
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses plain finish here, unlike the timeout path, so activities lower in the
                // stack stay.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and goes to the same screen the timer would open when it
        // finishes.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejerc = "" + ejercicioName + "";
                    ttsManager.initQueue(ejerc);
                }
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume happens only once per interruption.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Stops a running countdown when the screen is hidden and records that it should resume. A
        // countdown the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /***
     * Handle BackPress
     */
    @Override
    public void onBackPressed() {

        // Back shows the quit dialog and pauses, instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit dialog as its constructor runs. Only "salir" leaves, and the other
     * two buttons just dismiss.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it without quitting.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before finishing, so onStop won't arrange a
                    // resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Passed to the ad request below as the identifier of a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;



    /**
     * Called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // addTestDevice marks requests from the listed device as test requests.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user returns from the ad.
            }
        });

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Forwards the resume to the banner. The null check guards the case where the banner view
        // was not found.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pauses the banner's activity while the screen is not in front.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
