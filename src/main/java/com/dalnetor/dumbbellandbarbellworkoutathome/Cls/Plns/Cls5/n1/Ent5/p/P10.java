/*
 * Runs one timed exercise step of a workout, showing the exercise name and its looping GIF. It
 * counts down 60 seconds on a label and a rotated progress bar, then plays the whistle and speaks
 * the exercise name (each if enabled) and opens M10. Pausing, the info and detail screens,
 * sharing, back and close all work through the isPaused/isCanceled flags: the running timer checks
 * them on every tick and cancels itself, and timeRemaining keeps the point to restart from.
 * Resuming always builds a fresh timer from timeRemaining, and onStop/onStart reuse that path by
 * clicking the resume button. Ads appear only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {
    /**
     * These are set once in onCreate. The name is also what gets spoken when the step ends or when
     * the right arrow is pressed.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Name of the previous step's exercise, spoken only when the left arrow goes back to M9.
     */
    String ejercicio0Name;

    /**
     * Step length in seconds (60). It also sets the progress scale, so the bar follows any change
     * to it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * isPaused makes the timer stop on its next tick, and isCanceled marks that this screen is
     * being left. The resume button is the only place that clears both flags.
     */
    private boolean isPaused = false ;
    private boolean isCanceled = false ;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the resume button restarts
     * from here. It stays 0 until a tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running timer, so that onStart resumes automatically
     * instead of staying paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Preference file that holds the subscription flags keyed by product id. It is separate from
     * the default preferences, which hold the whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A product id that was never written reads as false, so ads show until a purchase flag has
     * been saved.
     */
    public boolean getSubscribeItemValueFromPref(String product_id){
        return getPreferenceObject().getBoolean(product_id,false);
    }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public  void saveSubscribeItemValueToPref(String product_id,boolean value){
        getPreferenceEditObject().putBoolean(product_id,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so that rotation does not recreate the activity, which would restart
        // the 60-second timer from the top.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the step. Closing the dialog does not resume it,
                // so the user must press the resume button.
                gifImageView.stopAnimation();
                isPaused = true ;

                // The constructor alone shows the dialog, so the instance is not kept.
                DialogInfoClases5Nivel1Entreno5 d = new DialogInfoClases5Nivel1Entreno5(P10.this);
            }
        });

        // z32 is the previous step, row 9 of the info dialog; its name is used only by the left
        // arrow.
        ejercicio0Name = getResources().getString(R.string.z32);

        // z64 is row 10 of the info dialog, and the ejer10 icon below is highlighted to match.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo= "kJTcAzsC1Go";

        String titulo = ejercicioName;
        ((TextView) findViewById(R.id.titulo)).setText(titulo);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset is missing or unreadable, the exception is dropped and the screen runs
            // with an empty GIF view, which the other handlers still start and stop.
            byte[] decode = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decode);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejerIcon = (ImageView) findViewById(R.id.ejer10);
        ejerIcon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with red, marking this as the
        // current step.
        ejerIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        int imageRes = R.drawable.clases_05;
        ImageView image =(ImageView) findViewById(R.id.image);
        image.setImageResource(imageRes);

        // Opening the detail screen pauses the step first. On return, onStop has already seen
        // isPaused as true and did not set resumeOnStart, so the step stays paused.
        final String titu = ejercicioName, des =ejercicioDesc, g = ejercicioGif, v = ejercicioVideo;(findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true ;

                Intent i = new Intent(P10.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch. When it is true the banner is hidden; when it
        // is false a banner ad is loaded, whatever the biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView= (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // TTS is initialised before any onFinish or button handler can queue speech.
        ttsManager.init(this);

        // The total is duration * 1000 = 60000 ms with a 100 ms step. The timer starts as soon as
        // it is built, before any button is wired.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick cancel the timer. That tick does not
                // update timeRemaining, so it keeps the value from the last unpaused tick.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining time onto 0..100: 60000 / 600 = 100, and 30000 ms gives
                    // 50.
                    int progress = (int) (millisUntilFinished/(duration*10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both the "pito" and "voz" switches default to true when the key was never
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the task, so
                // pressing back in M10 does not return to an earlier step.
                finishAffinity();
            }
        }.start();

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is shown first and then the step is paused; either way, the pause
                // takes effect on the next tick.
                DialogCerrarRutina d = new DialogCerrarRutina(P10.this);

                gifImageView.stopAnimation();
                isPaused = true ;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the step. Because isPaused is already set when onStop runs, the
                // step is not resumed automatically on return.
                isPaused = true ;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView .startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so that two timers never write
                // to the same label and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved time with the same 100 ms step. Progress still divides
                // by the full duration, so resuming at 30000 ms shows 50, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished/(duration*10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: whistle, speech, an empty bar, then M10 with
                    // the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }


                        progressBar.setProgress(0);

                        Intent intent = new Intent(P10.this, M10.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This only sets the flag; the running timer stops itself on its next tick.
                gifImageView .stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled stops the timer on its next tick and keeps onStop from arming an
                // automatic resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                // Goes back to the previous step's screen, M9. finish() closes only this activity,
                // unlike the finishAffinity used when the timer ends.
                Intent intent = new Intent(P10.this, M9.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                // Skips ahead to M10 without waiting for the timer and without playing the
                // whistle.
                Intent intent = new Intent(P10.this, M10.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested after each one closes, so a later exit has a fresh ad to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load is started here, ahead of the exit button in the close dialog calling
        // show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on first launch as well as on return, and restarts the animation that onStop
        // stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the resume button's listener, so it also speaks the resume cue
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is interrupted and marked for auto-resume; a step
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it opens the exit dialog and pauses the step.
        DialogCerrarRutina d = new DialogCerrarRutina(P10.this);

        gifImageView.stopAnimation();
        isPaused = true ;
    }

    private void setUpBottomBanner() {
        // Both the banner and the interstitial requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        super.onResume();
        // The banner field is assigned in onCreate even when the banner is hidden, so it is
        // resumed, paused and destroyed along with the activity either way.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An inner class, so its buttons can reach the activity's interstitial, subscription flags and
     * isCanceled. As with the info dialog, constructing it shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities, then starts C5N1E5 as the screen to land on.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N1E5.class);
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is false, the same rule
                    // that controls the banner in onCreate.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the step as left, so a still-pending tick cancels the timer and onStop
                    // does not arm a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only closes the dialog; the step stays paused until the resume button
                    // on the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }


}
