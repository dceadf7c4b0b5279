/*
 * Runs one timed exercise screen inside a workout sequence. It shows the exercise title, an
 * animated GIF loaded from assets and a 35-second countdown, then moves to P6 when the time runs
 * out, or to P5 or P6 when the user taps left or right. Pausing, the info screen, sharing, the
 * exit dialog and leaving the app all stop the countdown through the shared isPaused and
 * isCanceled flags, which each tick checks before cancelling its own timer. Resuming builds a
 * fresh timer from timeRemaining, the value the last running tick stored. Ads load only when the
 * monthly subscription flag in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {


    /**
     * Passed as the test device to every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Default app preferences, read only for the "pito" flag (whistle on finish) and the "voz"
     * flag (spoken cues), both treated as true when missing.
     */
    private android.content.SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds, set to 35 in onCreate; the progress formula divides by duration
     * * 10, so it must stay non-zero.
     */
    private int duration;

    /**
     * Restarts the GIF each time the screen becomes visible; when onStop interrupted a running
     * countdown, it also clicks the continue button so the timer resumes from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is running when the screen leaves view is paused and marked to resume. One
     * the user had already paused, or a screen already navigating away (isCanceled), is left
     * alone, so returning does not restart it.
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
     * Back shows the exit dialog instead of the default back handling, and pauses the countdown so
     * its next tick cancels the timer.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /////----TEXT TO SPEECH----/////
    private TTSManager ttsManager = null;


    /////----PAUSE /TIMER ONTICK----/////
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions; unlike a plain pause, it also stops onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop for a countdown that was running, and cleared by onStart when it triggers
     * the resume.
     */
    private boolean resumeOnStart = false;


    /////----REGION ON COUNTDOWN FINISH WITH NEXT EXERCISE----/////
    private void onCountdownFinish() {

        // Set the progress bar to 0
        progressBar.setProgress(0);

        // Each sound cue is opt-out: a missing preference counts as enabled.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz",true)) {

            //Text to speech next exercise in ONCOUNTDOWNFINISH
            String textNextExercise = getResources().getString(R.string.pausa)+ejercicioNext;
            // Speaks the pausa string followed by the next exercise's name, queued through the
            // shared TTSManager just before the screen switches.
            ttsManager.initQueue(textNextExercise);

        }

        // Opens P6 with no transition and finishes this screen, so it is not left in the back
        // stack behind P6.
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        // Disable the transition animation
        overridePendingTransition(0, 0);
        finish();

    }
    /////---ENDREGION ON COUNTDOWN FINISH WITH NEXT EXERCISE---/////



    ////----REGION EXTRAS EJERCICIOS----/////

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Builds the screen, fills in this exercise's fixed data, wires every button and starts the
     * first countdown. Several click handlers use progressBar, textView and ttsManager, which are
     * assigned further down; this works because the handlers only run after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the info dialog is open; nothing here resumes it, so
                // the user must tap continue afterwards.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel1Entreno19 dialogInfoClases6Nivel1Entreno19 = new DialogInfoClases6Nivel1Entreno19(M5.this);
            }
        });

        // Exercise data is fixed in code; ejercicioNext is used only in the spoken announcements
        // before moving to P6.
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file read into bytes below; the video value is an id string passed unchanged to
        // the detail screen as the "video" extra.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before being handed to the view; if opening or
            // reading fails, the IOException is caught and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e){}

        ImageView nivel =  findViewById(R.id.ejer5);
        nivel.setImageResource(R.drawable.ic_tool_8);


        // Final copies so the anonymous click listener below can pass the exercise data as extras.
        final String titulo_ext = ejercicioName;
        final String desc_ext = ejercicioDesc;
        final String gif_ext = ejercicioGif;
        final String video_ext = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because isPaused is set before the detail screen opens, onStop will not schedule
                // a resume, so the countdown is still paused on return.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_ext);
                intent.putExtra("desc", desc_ext);
                intent.putExtra("gif", gif_ext);
                intent.putExtra("video", video_ext);

                startActivity(intent);

            }
        });

        ///----ENDREGION EXTRAS EJERCICIOS---/////





    /////----REGION TIMER DURATION----/////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds; duration_ext turns it into 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        final long duration_ext = duration * 1000;



        /////----ENDREGION TIMER DURATION----/////



        /////----REGION ADS----/////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden and the nested checks hide
        // it again, when false the banner ad is loaded, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();
        /////----ENDREGION ADS----/////






        ///----REGION INITIALIZE VIEWS AND TEXT TO SPEECH----//


        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown: clears both flags, cancels any previous timer so only one runs,
        // and starts a new one for timeRemaining ms with 100 ms ticks. onStart also clicks this to
        // resume automatically.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                long durationBetweenTicks = 100; // milliseconds
                long durationTotal = timeRemaining; // use remaining time

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a tick that finds the
                // screen paused or cancelled cancels its own timer, so a pause takes effect at the
                // next tick.
                countDownTimer = new CountDownTimer(durationTotal, durationBetweenTicks) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Update the timer text view
                        if (!isPaused && !isCanceled){
                            // Whole seconds, truncated: 34950 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // millisUntilFinished / (duration * 10) maps the remaining time onto 0
                            // to 100: with duration 35, 35000 / 350 = 100 and 17500 / 350 = 50, so
                            // the bar shrinks as time runs out.
                            progressBar.setProgress(progress);

                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                        else{
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Announces the resume aloud when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    //Text to speech
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);

                }

            }


        });


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets isPaused; the running timer cancels itself at
                // its next tick, and timeRemaining keeps the value from the last running tick.
                gifImageView.stopAnimation();
                
                if (sharedPref.getBoolean("voz", true)) {
                    //Text to speech in pause
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                
                isPaused=true;
            }
        });



        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so that no later tick or onStop treats this screen as
                // still running while it switches to P5.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Text to speech on left
                    String previo = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(previo);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Disable the transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to P6 without waiting for the countdown, with the same flag handling
                // as the left button.
                isPaused=true;
                isCanceled=true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    //Text to speech on right
                    String next = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                // Disable the transition animation
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create the custom dialog
                DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                // Pauses while the exit dialog is open; its continue and close buttons only
                // dismiss it, so the countdown stays paused until continue is tapped.
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown and opens a system chooser for a plain-text
                // message.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite side as its progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);




        // Created after the click handlers that use it are set, but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        ///----ENDREGION INITIALIZE VIEWS AND TEXT TO SPEECH----//////



        /////----REGION COUNTDOWN FUNCTION----/////

        countDownTimer = new CountDownTimer(duration_ext, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the timer text view
                if (!isPaused && !isCanceled){
                    // First countdown, 35000 ms with 100 ms ticks, started as soon as the screen
                    // is built; its ticks share isPaused, isCanceled and timeRemaining with the
                    // timers the continue button creates.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached only when no tick cancelled the timer: plays the cues and moves to P6.
                onCountdownFinish();
            }
        }.start();

        /////----ENDREGION COUNTDOWN FUNCTION----/////



        /////----REGION INTERSTITIAL ADS----/////

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Another ad is requested after each one is closed, so the exit dialog has a fresh
        // interstitial to show next time.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load; the interstitial is shown only from the exit dialog.
        requestNewInterstitial();

      /////----ENDREGION INTERSTITIAL ADS----/////

    }




    // SHARED PREFERENCE
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * MyPrfDB, opened in private mode 0, holds the subscription flags keyed by the SubsActivity
     * ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase counts as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isSubscribed) {
        // commit writes synchronously and returns whether the write succeeded, blocking the
        // calling thread until then.
        getPreferenceEditObject().putBoolean(itemId, isSubscribed).commit();
    }




    /////----REGION BANNER ADS----/////
    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // Same test-device request as the interstitial; built only when the monthly flag is false.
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

        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // skip this when no AdView was found.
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

    /////----ENDREGION BANNER ADS----/////



    //////----REGION INTERSTITIAL ADS----///////
    private InterstitialAd mInterstitialAd;

    /**
     * Builds a new request each time; called once in onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /////----ENDREGION INTERSTITIAL ADS----/////



    private class DialogCerrarRutina {

        /**
         * Building this object is what shows the dialog; callers keep no reference to it. It has
         * no title bar, a transparent window background, and can be cancelled with back.
         */
        private DialogCerrarRutina(Context contx) {
            final Context ctx = contx;
            final Dialog dialog = new Dialog(ctx);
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
                    // Exit opens the Clase6Nivel1Entreno19 screen and shows the interstitial only
                    // when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick so it cannot open P6 after the user
                    // chose to exit. The dialog is then dismissed and this activity finished.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only closes the dialog; the countdown stays paused until the
                    // continue button on the screen is tapped.
                    dialog.dismiss();
                }
            });


            // Shown last, after all three buttons are wired.
            dialog.show();
        }

    }

}
