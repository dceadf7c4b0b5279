/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF, counts 40 seconds down on
 * a text label and a progress bar, and moves to the next screen when the countdown ends or an
 * arrow is tapped. Pausing only sets the isPaused and isCanceled flags. The running timer's next
 * tick sees them and cancels itself, leaving the last remaining time in timeRemaining. Continuing
 * builds a new timer from that value, and onStop/onStart use the same path to suspend and resume
 * across visibility changes. Voice prompts and the whistle depend on default shared preferences,
 * and banner and interstitial ads depend on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.C5N1E13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.DialogInfoClases5Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent13.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every button handler, the two timers and the lifecycle callbacks share the pause/cancel flags,
 * timeRemaining and countDownTimer on the main thread.
 */
public class M9 extends AppCompatActivity {

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration; // exercise length in seconds
    private SharedPreferences sharedPref;

    /**
     * Name of the private preferences file that holds subscription flags, separate from the
     * default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioDesc, ejercicioVideo, ejercicioName, ejercicioGif, ejercicioNext;

    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences.Editor editor =
            getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); return editor; }

    /**
     * A flag that was never stored reads as false, so a user with no saved purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) { return getPreferenceObject().getBoolean(itemName, false); }
    /**
     * commit() writes synchronously, so the value is on disk before this call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean isPurchased) { getPreferenceEditObject().putBoolean(itemName, isPurchased).commit(); }


    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would restart the
        // countdown from the full duration.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        // INFO CLASES
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused makes the running timer cancel on its next tick;
        // nothing here resumes it, so the user must tap continue after the dialog.
        infoClases.setOnClickListener(new View.OnClickListener() { public void
        onClick(View v) { gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClases5Nivel1Entreno13(M9.this);
        }});



        // These five values describe this screen's exercise and the exercise spoken as the next
        // one; the GIF name is an asset path loaded below.
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        ejercicioNext = getResources().getString(R.string.z55);



        // The five markers from ejer11 to ejer15 are removed from the shared layout for this
        // screen.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);



        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF view must be assigned here because the pause, continue and lifecycle handlers
        // all call it.
        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is dropped and the view keeps no frames; the
        // timer and buttons still work.
        try {
            byte[] gif = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));

            this.gifImageView.setBytes(gif);


            this.gifImageView.startAnimation();

        } catch (IOException ignored) { }


        // These final copies are what the detail listener below captures and sends as Intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        // INFO EJER
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so time does not run out while the
        // user reads.
        infoEjer.setOnClickListener(new View.OnClickListener() { public void onClick(View view) {
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(M9.this, DetailActCls.class);
            intent.putExtra("titulo", titu);
            intent.putExtra("desc", des);
            intent.putExtra("gif", g);
            intent.putExtra("video", v);
            startActivity(intent);




        }});


        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 40 seconds the full countdown is 40000 ms, and the progress formula below divides
        // by 400.
        duration = Integer.parseInt("40");



        // Only the monthly flag is read to choose: when it is true the banner is hidden, otherwise
        // setUpBottomBanner loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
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




        // Continue resumes from the last recorded tick: it clears both flags, cancels any existing
        // timer and starts a fresh one for timeRemaining milliseconds.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // timeRemaining is copied before the old timer is canceled, so the new timer starts
            // from the last value a tick saved.
            long currentTimeRemaining = timeRemaining;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // This timer has the same tick and finish logic as the one started in onCreate, so a
            // resumed countdown still ends in onCountdownFinish.
            countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText("" + millisUntilFinished / 1000);
                        // Example: 20000 ms left gives 20000 / 400 = 50, half of the 100 shown at
                        // the start, and the bar reaches 0 at the end.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }
                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();





            // The "voz" preference defaults to true, so prompts are spoken unless the user turned
            // them off.
            if (sharedPref.getBoolean("voz", true)) {
                String ctx = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(ctx);}





        }});


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause speaks its prompt before setting isPaused; the timer itself stops on its next
        // tick, at most one 100 ms interval later.
        pausa.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            gifImageView.stopAnimation();




            if (sharedPref.getBoolean("voz", true)) {
                String ctx = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(ctx);}


            isPaused = true;



        }});



        ImageView left = (ImageView) findViewById(R.id.left);
        // Both flags are set so the current timer cancels itself instead of finishing and opening
        // P15 after this screen has gone to P9.
        left.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            isPaused = true;
            isCanceled = true;


            if (sharedPref.getBoolean("voz", true)) {
                String ctx = getResources().getString(R.string.pausa);
                String pausa = ejercicioName;
                ttsManager.initQueue(ctx + pausa);}



            // Transition animations are disabled and this activity is finished, so the back stack
            // does not collect one screen per exercise.
            final Intent intent = new Intent(M9.this, P9.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});

        ImageView right = (ImageView) findViewById(R.id.right);
        // The right arrow is the same as finishing early: it announces ejercicioNext and goes to
        // P15, the same target as onCountdownFinish.
        right.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            isPaused = true;
            isCanceled = true;


            if (sharedPref.getBoolean("voz", true)) {
                String ctx = getResources().getString(R.string.pausa);
                String pausa = ejercicioNext;
                ttsManager.initQueue(ctx + pausa);}


            final Intent intent = new Intent(M9.this, P15.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }});



        // The exit dialog is created before pausing; the countdown stays stopped until continue is
        // tapped, even if the dialog is dismissed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });




        // SHARE APP
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the workout because the chooser covers the screen; the share text is a
        // fixed store link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view)
            { gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND); sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain"); startActivity(Intent.createChooser(sendIntent, "Share with")); }
        });

        // The progress bar and timer label must be assigned before the countdown below starts,
        // because its onTick writes to both.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the falling progress value drain the bar from the opposite
        // side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // AUDIO
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // TIMER
        long millisToCountDown = duration * 1000;

        countDownTimer = new CountDownTimer(millisToCountDown, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick after pause or cancel does not update the display or timeRemaining, so
                // the saved value stays the last one shown.
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();



            }
        }.start();


        // The interstitial is loaded up front so the exit dialog can show it; after each close a
        // new one is requested.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();



    }


    /**
     * On first start resumeOnStart is false, so only the animation starts; after onStop it re-runs
     * the continue handler to rebuild the timer from timeRemaining.
     */
    @Override
    protected void onStart()
    { super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) { resumeOnStart = false; findViewById(R.id.continuar).performClick(); } }

    /**
     * Only a countdown that is actually running is marked for resume, so a screen the user paused
     * stays paused when it returns.
     */
    @Override
    protected void onStop()
    { super.onStop(); gifImageView.stopAnimation();
        if (!isPaused && !isCanceled) { resumeOnStart = true; isPaused = true; countDownTimer.cancel(); } }








    /**
     * Back does not call super: it opens the exit dialog and pauses instead of leaving the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }






    // dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog immediately; the object itself is not kept, and its buttons
         * act on the enclosing activity.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by back or an outside tap, which leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);






            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); }});

            // Exit starts C5N1E13, shows the interstitial unless the monthly flag is set, sets
            // isCanceled so no timer can finish afterwards, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {


                    final Intent intent = new Intent(getApplicationContext(), C5N1E13.class);
                    startActivity(intent);


                    // subscribers skip the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        // Non-subscribers see the interstitial shown over the newly started
                        // screen.
                        mInterstitialAd.show();

                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }


            });

            // Continue only dismisses the dialog; the countdown resumes only through the screen's
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) { dialog.dismiss(); }});


            dialog.show();
        }
    }










    /**
     * Sets the bar to 0 explicitly, then plays the whistle and announces the next exercise
     * according to the "pito" and "voz" preferences (both default to true), and replaces this
     * screen with P15.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());}

        if (sharedPref.getBoolean("voz", true)) {
            String ctx = getResources().getString(R.string.pausa);
            String pausa = ejercicioNext;
            ttsManager.initQueue(ctx + pausa);}



        final Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }








    /**
     * Called only for non-subscribers; the request is built with the DEVICE_ID test device and
     * loaded into the bottom banner, whose listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {

            }

            @Override public void onAdLoaded() {


            }
        });
    }

    /**
     * Forwarding onResume, onPause and onDestroy to the AdView lets the banner stop refreshing
     * while the screen is not visible and release it at the end.
     */
    @Override
    public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }

    @Override
    public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }

    @Override
    public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

    /**
     * Each call loads a fresh ad; the close listener calls it again so a later show has a new ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest); }



}
