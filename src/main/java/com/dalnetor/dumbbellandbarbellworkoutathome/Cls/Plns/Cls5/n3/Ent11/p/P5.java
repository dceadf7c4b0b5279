/*
 * Runs one timed exercise step in portrait mode: it shows the exercise title and a looping GIF
 * from assets, and runs a 35-second countdown whose text and progress bar update every 100 ms.
 * When the countdown finishes it may whistle and speak the exercise name, then opens M5 and calls
 * finishAffinity. Pausing is cooperative: buttons, dialogs and onStop only set isPaused or
 * isCanceled, and the running timer's next tick sees the flag and cancels itself, leaving
 * timeRemaining at the last tick's value. The continue button starts a new timer from
 * timeRemaining, and onStart reuses that button through performClick when onStop interrupted a
 * running countdown. A banner ad is shown unless one of three subscription flags in PREF_FILE is
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5  extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device ID in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags, separate
     * from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is the name spoken by the left arrow before it opens M4; the other fields
     * describe the current exercise and are forwarded to DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the progress scale, since millisUntilFinished /
     * (duration * 10) maps the full span to 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting action; a timer stops only when its next tick reads this flag, so
     * stopping lags by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Marks a step that is being left, so that onStop does not schedule an automatic resume and
     * ticks stop for good.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded while the timer was running; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart before it
     * resumes.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject(){ return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject(){ return getApplicationContext().getSharedPreferences(PREF_FILE,0).edit(); }
    /**
     * Returns false when the key is absent, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Key){ return getPreferenceObject().getBoolean(Key,false); }
    public void saveSubscribeItemValueToPref(String Key,boolean value){ getPreferenceEditObject().putBoolean(Key,value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button pauses first, so the countdown stops on its next tick while the
                // dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno11(P5.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z39);

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // The asset file name is both loaded here and passed to the detail screen through the info
        // layout.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; an
        // IOException is ignored and leaves the view without an animation.
        byte[] bytes;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies fix the values that the click listener below puts into the detail intent.
        final String titu1 = ejercicioName;
        final String des1 = ejercicioDesc;
        final String g1 = ejercicioGif;
        final String v1 = ejercicioVideo;
        // Tapping the info area pauses the step and opens DetailActCls with the title,
        // description, GIF file and video key as extras.
        LinearLayout layoutrest1 = (LinearLayout) findViewById(R.id.info);
        layoutrest1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titu1);
                intent.putExtra("desc", des1);
                intent.putExtra("gif", g1);
                intent.putExtra("video", v1);
                startActivity(intent);
            }
        });

        // REMOVE ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean monthlyValue = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyValue = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyValue = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three flags is enough to hide the banner; only when all are false is an
        // ad request made.
        if (monthlyValue || biyearlyValue || yearlyValue) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView title = (TextView) findViewById(R.id.textPausa);
        title.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both count
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant string, which gives 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill shrinks from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This first timer starts right away with a 100 ms tick; the continue button may later
        // replace it with a new instance.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Any pause or cancel flag makes this tick cancel the timer instead of updating
                // the display, and timeRemaining keeps the previous tick's value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so at 34999 ms the text shows 34 and during the
                    // last second it shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms gives 50
                    // and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //store the remaining time and use when the continue button is clicked to start a new timer
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name each depend on their own preference, so
                // either can sound without the other.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String namer1 = ejercicioName;
                    ttsManager.initQueue(namer1);
                }
                progressBar.setProgress(0);
                // Finishing moves forward to M5 with no transition animation, and finishAffinity
                // closes this activity and the ones below it in the task.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonPrepare = (ImageView) findViewById(R.id.continuar);
        buttonPrepare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken "continue" phrase also plays when onStart resumes the step through
                // performClick after onStop.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak1);
                }
                // Both flags are cleared before the new timer starts, so its first tick updates
                // the display instead of cancelling.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved timeRemaining rather than restarting
                // the stopped one. The old instance is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still scaled by the full duration, so a resume at 20000 ms continues
                // the bar from 20000 / 350 = 57 instead of restarting at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(""+millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //store the remaining time and use when the continue button is clicked to start a new timer
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this finish path follows the "pito" and "voz"
                    // preferences.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String namer1 = ejercicioName;
                            ttsManager.initQueue(namer1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag and stops the GIF; the timer cancels itself on its next tick,
        // and only the continue button restarts it.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak1);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume as this activity leaves.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The left arrow announces ejercicio0Name, the name of the step it leads back
                    // to, while the right arrow announces the current exercise.
                    String namer1 = ejercicio0Name;
                    ttsManager.initQueue(namer1);
                }
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String namer1 = ejercicioName;
                    ttsManager.initQueue(namer1);
                }
                // Unlike the finish path, the arrows call finish instead of finishAffinity, so
                // only this activity is closed.
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the continue button's click reuses its path: it clears the flags, may
            // speak, and starts a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An automatic resume is scheduled only when the countdown was actually running; a step
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels the timer directly instead of waiting for the next tick, so no tick
            // runs while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the step; it opens the close dialog and pauses the countdown as the
     * close button does.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This method is to initialize the banner ad
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return to the app after tapping on an ad.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the banner ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up ad view.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a dialog that has no title and a transparent background; the only way out
     * of the routine is the exit button, which goes to C5N3E11.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be cancelled with back or an outside touch; like the close and
            // continue buttons, this only dismisses it and leaves isPaused set, so the user must
            // press continue to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // isCanceled is set before finish so that onStop neither marks the step for
                    // resumption nor lets a later tick update the display.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });

            // Despite its label, this button only dismisses the dialog, and the countdown stays
            // paused until the screen's continue button is pressed.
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
