/*
 * Runs a ten-second countdown screen for one exercise in a workout sequence. It shows the
 * exercise's GIF from assets, a flipped progress bar and a seconds readout. When the countdown
 * ends it can whistle and speak the exercise name, then opens M4 and clears the task. The click
 * handlers, lifecycle callbacks and timers share the isPaused and isCanceled flags: handlers set
 * them, and a running timer cancels itself on its next tick once either is true, keeping the last
 * time left in timeRemaining. The continuar button builds a new timer from that value, and
 * onStop/onStart use resumeOnStart to pause and resume across backgrounding; a banner ad loads
 * only when the stored monthly subscription flag is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.C5N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.DialogInfoClases5Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent4.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Title, description, asset GIF file name and video id of this exercise, plus ejercicio0Name,
     * which is spoken when the left arrow moves back to M3.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; progress divides remaining milliseconds by duration * 10, so
     * the full time maps to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Every onTick reads isPaused and isCanceled, so setting either stops the running timer within
     * one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it starts at 0 and is the start value for
     * each resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * hadn't paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription flags are read from and written to this
        // named file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Keys that were never saved read as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById (R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener (new View.OnClickListener() {

            public void onClick(View v) {

                // Stops the GIF and sets isPaused, so the countdown cancels on its next tick while
                // the info dialog is up.
                gifImageView.stopAnimation ();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno4 dialogInfoClases5Nivel3Entreno4 = new DialogInfoClases5Nivel3Entreno4(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        TextView titulo = findViewById (R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        InputStream inputStream;
        try {
            // The whole GIF is read into memory before animating; on IOException the view is left
            // without a GIF and the screen carries on.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView img4 = findViewById (R.id.ejer4);
        img4.setImageResource(R.drawable.ic_ejercicios);
        img4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById (R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // The listener below captures these final copies, so its extras hold the values present at
        // this point.
        final String taNombre = ejercicioName;
        final String taDesc = ejercicioDesc;
        final String taGif = ejercicioGif;
        final String taYoutube = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener (new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // Pauses before opening the detail screen; resuming later needs the continuar
                // button, or onStart if the timer was still running at onStop.
                gifImageView.stopAnimation ();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra ("titulo", taNombre);
                intent.putExtra ("desc", taDesc);
                intent.putExtra ("gif", taGif);
                intent.putExtra ("video", taYoutube);
                startActivity (intent);
            }
        });

        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only set
        // the same GONE state; in every other case the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView limitText = findViewById(R.id.textPausa);
        limitText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);
        // The countdown lasts 10 seconds, so durationMillis below is 10,000.
        duration = Integer.parseInt ("10");

        progressBar = findViewById (R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains in the opposite visual direction as
        // progress falls.
        progressBar.setRotation (180);

        textView = findViewById (R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000L;
        // Ticks every 100 ms. For example, at 7,350 ms left the text shows 7 through integer
        // division, and progress is 7350 / 100 = 73.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled){
                    String strValue = String.valueOf (millisUntilFinished / 1000);
                    textView.setText(strValue);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress (progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Once a flag is set, the timer cancels here and leaves timeRemaining at the
                    // value from the last unpaused tick.
                    cancel();
                }
            }
            public void onFinish() {
                // The "pito" (whistle) and "voz" (voice) preferences default to true, so sound and
                // speech stay on unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String mString = ejercicioName;
                    ttsManager.initQueue (mString);
                }
                progressBar.setProgress (0);

                Intent intent = new Intent (P4.this, M4.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so pressing back in M4 doesn't return here.
                finishAffinity ();
            }
        }.start();

        ImageView buttonClose = findViewById (R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Close opens the confirm dialog and pauses; dismissing the dialog leaves the
                // timer paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation ();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById (R.id.buttonShare);
        buttonShare.setOnClickListener (new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation ();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction (Intent.ACTION_SEND);
                sendIntent.setType ("text/plain");
                sendIntent.putExtra (Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity (Intent.createChooser (sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Announces the resume by voice, then clears both flags so the new timer's ticks
                // are not cancelled at once.
                if (sharedPref.getBoolean("voz", true)){
                    String mString = getResources ().getString (R.string.sn_weiter);
                    ttsManager.initQueue (mString);
                }
                gifImageView.startAnimation ();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first, so only one timer drives the text and progress
                // bar. The new one starts from the saved time; for example, 4,200 ms left resumes
                // at progress 42 and shows 4.
                long timeRemainingMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            String strValue = String.valueOf (millisUntilFinished / 1000);
                            textView.setText(strValue);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress (progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    // This repeats the first timer's finish path, so a resumed countdown ends the
                    // same way as an uninterrupted one.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mString = ejercicioName;
                            ttsManager.initQueue (mString);
                        }

                        progressBar.setProgress (0);

                        Intent intent = new Intent (P4.this, M4.class);
                        startActivity (intent);
                        overridePendingTransition (0, 0);
                        finishAffinity ();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById (R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the timer stops itself on its next tick, and
                // timeRemaining keeps the time left at that point.
                gifImageView.stopAnimation ();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mString = getResources ().getString (R.string.sn_pause);
                    ttsManager.initQueue (mString);
                }
            }
        });

        ImageView left = findViewById (R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Setting isCanceled as well as isPaused keeps onStop from arming resumeOnStart
                // while M3 is opened.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mString = ejercicio0Name;
                    ttsManager.initQueue (mString);
                }

                Intent intent = new Intent (P4.this, M3.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                // Unlike onFinish, finish() closes only this activity, not the rest of the task.
                finish ();
            }
        });

        ImageView right = findViewById (R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Skips the rest of the countdown and goes straight to M4.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String mString = ejercicioName;
                    ttsManager.initQueue (mString);
                }

                Intent intent = new Intent (P4.this, M4.class);
                startActivity (intent);
                overridePendingTransition (0, 0);
                finish ();
            }
        });

        // Interstitial Ads
        mInterstitialAd = new InterstitialAd (getApplicationContext ());

        mInterstitialAd.setAdUnitId (getResources ().getString (R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded ();
        // Loads a new ad after each one is closed, so an ad is ready for the next time Salir shows
        // one.
        mInterstitialAd.setAdListener (new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart ();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so the "continue" speech and the timer
            // rebuild happen as on a manual tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop ();
        // Only a timer that is still running is paused and marked to resume; a timer the user
        // paused or cancelled stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation ();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog and pauses, instead of leaving the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation ();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Marks the configured device as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice (DEVICE_ID)
                .build();
        // The listener callbacks are empty, so load and close events have no effect here.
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

    @Override
    public void onResume() {
        super.onResume ();
        // These callbacks pass the activity lifecycle on to the banner's resume, pause and
        // destroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume ();
        }
    }
    @Override
    public void onPause() {

        super.onPause ();
        if (mBottomBanner != null) {
            mBottomBanner.pause ();
        }
    }
    @Override
    public void onDestroy() {

        super.onDestroy ();
        if (mBottomBanner != null) {
            mBottomBanner.destroy ();
        }
    }

    /**
     * The constructor builds and shows the dialog; the object keeps no state of its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context aContext) {

            final Dialog dialog = new Dialog (aContext);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap closes the dialog, which leaves isPaused
            // set.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show through.
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable (android.graphics.Color.TRANSPARENT));
            dialog.setContentView (R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById (R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById (R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById (R.id.buttonContinuar);

            buttonCerrar.setOnClickListener (new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss ();
                }
            });

            buttonSalir.setOnClickListener (new View.OnClickListener(){
                public void onClick(View v) {

                    // Clears the task, then opens the C5N3E4 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E4.class));

                    // An interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // user is subscribed, no ad
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //show ad
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so any timer still running stops on its
                    // next tick.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener (new View.OnClickListener(){
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the continuar icon
                    // is tapped.
                    dialog.dismiss ();
                }
            });

            dialog.show ();
        }
    }
}
