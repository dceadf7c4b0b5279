/*
 * Runs one timed exercise step of a workout plan: it shows the exercise title and an animated GIF
 * read from assets, and counts down 55 seconds with a progress bar and a seconds label. When the
 * countdown ends it optionally whistles and speaks the exercise name, then opens M4 and finishes
 * the task's earlier activities. The shared flags isPaused and isCanceled are checked on every
 * tick, so any button that sets them makes the running timer cancel itself. Continue, and onStart
 * after onStop, rebuild the timer from the last recorded timeRemaining. Banner and interstitial
 * ads are loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; onCreate wires every button and starts the first timer, and the
 * lifecycle methods pause and resume it.
 */
public class P4 extends AppCompatActivity {

    /**
     * Countdown length in whole seconds; also the divisor base when mapping remaining milliseconds
     * to progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation; the next tick of a running timer sees
     * it and cancels that timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; // countdown is canceled or not
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from here, so up to
     * one 100 ms interval can be lost per pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart resumes it automatically but
     * leaves a user pause alone.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in the private PREF_FILE store, separate from the default
     * preferences that hold the sound and voice options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a flag never saved counts as not subscribed and ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preferences file that both subscription helpers open.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog Info
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and timer before showing the info dialog; nothing here restarts them, so
        // the user must press continue.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno12(P4.this);
            }
        });

        // Texts of this step; ejercicio0Name is spoken only when the left button leaves for M3.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView name = (TextView)findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView; on IOException the catch does
        // nothing, so no animation is set.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){
        }

        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon with the red color resource so it draws in a single color.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below read these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens DetailActCls with title, description, GIF name and video id as extras, pausing
        // this screen first.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        // When the stored monthly flag is true the banner is hidden; otherwise setUpBottomBanner
        // loads it.
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        //Sets up banner ad
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold "pito" (whistle) and "voz" (voice); both read as true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 55 seconds, giving millisInFuture = 55 * 1000 = 55000 ms with a tick every 100
        // ms.
        duration = Integer.parseInt("55");

        //get views ids
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar empty from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // First countdown, started immediately; continue builds replacements with the same tick
        // and finish logic.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // While paused or canceled the tick draws nothing and does not touch
                // timeRemaining, so the saved position stays at the last unpaused tick.
                if (!isPaused && !isCanceled) {
                    //display the remaining seconds to textView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 550, so 55000 ms gives 100 and 27500 ms gives 50,
                    // a percentage of the full length.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

                else {
                    // Cancels this timer; continue later starts a new one from timeRemaining.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Whistle and voice each run only when their preference is on; the spoken text is
                // this exercise's name.
                if(sharedPref.getBoolean("pito",true))  {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true))  {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                //do something when timer is finished
                progressBar.setProgress(0);

                // Moves on to M4 with no transition animation.
                Intent si = new Intent(P4.this, M4.class);
                startActivity(si);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from M4 does not return here.
                finishAffinity();
            }
        }.start();

        //Dialog on close
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses; the dialog itself never restarts the timer.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share button
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the store page link as plain text through a system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Continue button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from a pause; onStart also triggers it with performClick after onStop.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz",true))  {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clearing both flags lets the new timer's ticks update the views again.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //reactive progress bar
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancels any existing timer so only one counts down and writes timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but runs only the remaining
                // milliseconds, e.g. 30000 ms if paused at 30 seconds.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if( !isPaused && !isCanceled) {
                            //display the remaining seconds to textView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                        else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true))  {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        //do something when timer is finished
                        progressBar.setProgress(0);

                        Intent si = new Intent(P4.this, M4.class);
                        startActivity(si);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        //Pause button
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pauses without canceling, so continue can resume from timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true))  {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to M3.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes the old timer cancel itself on its next tick instead of
                // reaching onFinish after this screen is gone.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))  {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent si = new Intent(P4.this, M3.class);
                startActivity(si);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Skips ahead to M4 right away, using the same flag handling as the left button.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))  {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent si = new Intent(P4.this, M4.class);
                startActivity(si);
                overridePendingTransition(0,0);
                finish();

            }
        });


        //Sets up interstitial add
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial after each close so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so the interstitial can be shown when the user exits through the close
        // dialog.
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF on every start, including the first one after onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, which also speaks the continue text
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stops a running countdown when the screen is hidden, and marks it for automatic resume in
     * onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is marked, so a user pause stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close dialog and pauses instead of leaving directly.
     */
    @Override
    public void onBackPressed() {
        new P4.DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner; only called when the monthly flag is false.
     */
    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards onResume to the banner; the null check covers the case where the banner was never
     * assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        if( null != mBottomBanner){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if( null != mBottomBanner){
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if( null != mBottomBanner){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds the same test-device request as the banner and loads the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInt = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInt);
    }

    //dialog to close training
    private class DialogCerrarRutina {
        /**
         * Dialog with three actions; only Salir leaves the workout, the other two just dismiss and
         * leave the timer paused.
         */
        private DialogCerrarRutina(Context context) {

            //set up dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //set up dialog views
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismisses only; the caller already set isPaused, so the countdown waits for
            // continue.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaves the workout and returns to Clase6Nivel3Entreno12.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and the ones below it in the task before starting the
                    // plan screen, so back does not return into the workout.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class);
                    startActivity(intent);
                    if( getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            if( getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }
                    // Keeps any remaining tick from updating the views or onStop from marking a
                    // resume.
                    isCanceled = true;
                }
            });
            // Dismisses only; the user must press the continue button to restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
