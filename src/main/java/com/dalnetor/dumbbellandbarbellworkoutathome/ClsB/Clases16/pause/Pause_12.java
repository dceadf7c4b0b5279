/*
 * Runs a 60-second rest screen before the next exercise, showing that exercise's name, an animated
 * GIF read from assets and a progress bar that drains as a countdown runs. A helper CountDownTimer
 * ticks every 100 ms, updating the seconds text, the bar and timeRemaining. The pause, info,
 * share, close and back controls only set isPaused, and the left, right and exit paths also set
 * isCanceled; the next tick sees either flag and cancels the timer. The continue control clears
 * both flags and builds a fresh timer from timeRemaining, and onStop and onStart reuse that path
 * to suspend and resume a running countdown. When a countdown finishes it can whistle and speak
 * the exercise name, then opens MainActivity12, while banner and interstitial ads load only when
 * the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity{

    /**
     * Receives millisUntilFinished / (duration * 10), which maps 60000..0 ms onto 100..0; for
     * example, 30000 ms gives 30000 / 600 = 50.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set to 60 in onCreate; it gives both the starting milliseconds and
     * the progress divisor, so changing it keeps the bar scaled to the full rest.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches; every read here
     * treats a missing key as true.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //Gif
    private GifImageView gifImageView;

    //Banner
    private AdView mBottomBanner;

    //Interstitial,
    private InterstitialAd mInterstitialAd;

    //Subscription
    public static final String PREF_FILE = "MyPrfDB";

    //Boolean
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit paths; only the continue control clears it, and onStop
     * leaves the timer alone when this or isPaused is already set.
     */
    private boolean isCanceled = false ;

    //Time
    private long timeRemaining = 0;
    /**
     * Replaced by each continue click, so it always refers to the most recently started countdown,
     * which is the one onStop cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it suspends a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled from resources in onCreate; the name is spoken by text-to-speech, and all four are
     * sent to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode, and the application context is used, so every caller reads the
     * same subscription file regardless of which activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call, so the caller must commit or apply on that same editor
     * for its changes to be written.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //************* Essential methods to get data from the SharedPreferences **************** //
    public boolean getSubscribeItemValueFromPref(String ITEM_SKU) {
        // Gives false when the SKU key has never been stored, so a device with no saved purchase
        // is treated as unsubscribed.
        return getPreferenceObject().getBoolean(ITEM_SKU, false);
    }

    //**** Essential method to save blnSubscribeStatus to the SharedPreferences ***** //
    public void saveSubscribeItemValueToPref(String ITEM_SKU, boolean value) {
        // commit writes synchronously before returning; its success result is not used here.
        getPreferenceEditObject().putBoolean(ITEM_SKU, value).commit();
    }

    //************* Essential method to get data from the SharedPreferences END**************** //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait prevents the rotation restarts that would recreate the activity and
        // start a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        /*****************Variables Ejercicio***********************/
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        // ejercicio0Name, which the left control speaks, reads the same string resource as
        // ejercicioName.
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        /*****************Variables Ejercicio***********************/


        TextView tv_ejercicioName = findViewById(R.id.titulo);
        tv_ejercicioName.setText(ejercicioName);

        InputStream inputStream = null;
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into a byte array before being handed to the view; if
            // the asset can't be opened, the exception is swallowed and the view stays empty while
            // the rest of the screen still works.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer12);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's opaque pixels and paints them with the red color, so the
        // icon keeps its shape but changes hue.
        int value = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicios.setColorFilter(value, PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies let the anonymous click listener below capture the exercise values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown the same way the pause control
                // does; the user resumes with continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // only run inside that branch, so the banner request is made only when the monthly flag is
        // false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);





        // Get SharedPreferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Setup progressbar
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Flipping the bar makes its filled part shrink from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        // Setup timer
        textView = findViewById(R.id.timer);




        // TTSManager initialization for Text-to-speech function
        ttsManager = new TTSManager();
        // The TTS manager is initialised before any countdown starts, so onFinish and the controls
        // can queue speech at once.
        ttsManager.init(this);


        // Setup countdown function
        long millisToFinish = duration * 1000;


        ImageView irAClasesA = findViewById(R.id.buttonInfoClases);
        irAClasesA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself inside its constructor, and the countdown
                // stays paused behind it.
                new DialogInfoClase16(Pause_12.this);

            }
        });



        // Setup countdown function
        countDownTimer = new CountDownTimer(millisToFinish, 100) {
            // The pause and exit listeners only set flags, so each tick polls isPaused and
            // isCanceled and cancels itself. Pausing takes effect within about 100 ms.
            @Override
            public void onTick(long millisUntilFinished) {
                // Timer is running
                if(isPaused || isCanceled ){
                    // If user requests to pause or cancel the timer
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // Put count down timer remaining time in a variable
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    // Update progress bar with timer remaining time
                    progressBar.setProgress(progress);
                    // Update remaining time to resume countdown timer later
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {


                // The whistle plays unless the "pito" preference has been turned off.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                // The bar is cleared explicitly because the last tick can leave a small non-zero
                // value.
                progressBar.setProgress(0);


                Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);


                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so going back from MainActivity12 doesn't return through the
                // earlier workout screens.
                finishAffinity();
            }
        }.start();




        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close control shows the same exit dialog as the back key and pauses the
                // countdown and GIF while it is open.
                new DialogCerrarRutina(Pause_12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing sends a plain-text store link through the system chooser, and the
                // countdown stays paused until continue is pressed.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resume countdown timer
        ImageView continir = findViewById(R.id.continuar);
        continir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start sound
                if(sharedPref.getBoolean("voz", true)){
                    // The resume phrase is spoken here, so an automatic resume from onStart also
                    // speaks it when the voice setting is on.
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                // Resume request; the timer checks these flags every 100 milliseconds
                isPaused = false;
                isCanceled = false;


                // Cancelling any earlier timer first prevents two timers from ticking at once and
                // writing to timeRemaining together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last remaining time; for example, pausing at 42350
                // ms resumes with 42 shown and the bar at 42350 / 600 = 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Timer is running
                        if (isPaused  || isCanceled) {
                            // If user requests to pause or cancel the timer
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            // Put count down timer remaining time in a variable
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Update progress bar with timer remaining time
                            progressBar.setProgress(progress);
                            // Update remaining time to resume countdown timer later
                            timeRemaining = millisUntilFinished;
                        }


                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish speaks the name only when the "voz"
                        // preference is on.
                        if(sharedPref.getBoolean("pito", true)){
                            // This finish mirrors the first timer: whistle, optional spoken name,
                            // cleared bar, then MainActivity12 with the earlier task activities
                            // closed.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause countdown timer
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                // Pausing only stops the GIF and sets the flag; the running timer cancels itself
                // on its next tick, and timeRemaining keeps the value from the last tick it
                // handled.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the still-running timer cancel on its next tick instead
                // of finishing and launching MainActivity12 over this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // The left control goes to MainActivity11 and closes only this activity, unlike
                // the finish path, which uses finishAffinity.
                Intent intent = new Intent(Pause_12.this,MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The right control skips the rest of the pause and goes straight to
                // MainActivity12 without waiting for the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is loaded here and shown only from the exit dialog for users without
        // the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps a fresh ad ready for the next show call.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a continue click reuses that path, so the resume starts from
            // timeRemaining, cancels any old timer and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or cancelled stays that way, so returning to the
        // screen doesn't resume something the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for a tick, because the activity
            // may not run its next tick before it stops.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the activity, and pauses the countdown and
        // GIF until the user chooses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;




    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // loadAd returns immediately; the AdListener set in onCreate reacts only when an ad is
        // closed.
        mInterstitialAd.loadAd(adRequest);

    }
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner listener callbacks are empty, so load results have no effect on the screen.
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
    @Override
    public void onResume() {
        // The banner is null-checked in each lifecycle hook because its pause, resume and destroy
        // calls are forwarded only when the view exists.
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
    @Override
    public void onDestroy() {
        // Destroying the banner releases its ad resources when the activity ends.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Creating an instance builds and shows the exit confirmation at once; no reference to the
     * object is kept after that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which has the same
            // effect as the close icon and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new   ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView SinGuardar2 = dialog.findViewById(R.id.buttonCerrar);
            Button SinGuardar = dialog.findViewById(R.id.buttonSalir);
            Button Guardar = dialog.findViewById(R.id.buttonContinuar);

            SinGuardar2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            SinGuardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the class overview screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));
                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks don't change that result.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finishing keeps onStop from marking the countdown
                    // for automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Choosing to continue only closes the dialog; the countdown stays paused until the
            // continue control is pressed.
            Guardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
