/*
 * Runs one timed exercise screen: an animated GIF loaded from assets plays while a 35-second
 * countdown drives a text timer and a progress bar, and the screen moves to the next pause screen
 * when time runs out. The button handlers and lifecycle callbacks coordinate the countdown through
 * shared fields (isPaused, isCanceled, resumeOnStart, timeRemaining). Each timer tick cancels the
 * timer once a flag is set, and the continue button builds a fresh timer from the last recorded
 * remaining time. Spoken prompts and a whistle follow the default preferences "voz" and "pito",
 * while banner and interstitial ads follow subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Set once in onCreate; the first four are copied into final locals for the detail screen, and
     * ejercicioNext is spoken when leaving towards Pause_4.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this private file (mode 0), not in the default preferences that
     * sharedPref reads for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key never written reads as false, so a user without stored flags is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false); }
    /**
     * commit writes synchronously; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit(); }

    //Banner
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    private GifImageView gifImageView;


    private TextView textView;

    private ProgressBar progressBar;


    /**
     * Length of the exercise in seconds: times 1000 it gives the timer's milliseconds, and times
     * 10 it is the divisor that scales remaining time to progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Neither flag stops a timer by itself: each tick checks them and cancels, so a running
     * countdown stops within one 100 ms tick after either is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Updated on every live tick, so after a pause it holds the value of the last tick and the
     * continue button restarts from there.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was actually running, so returning to the screen
     * resumes it automatically.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName   = getResources().getString(R.string.man_m7_1  );
        ejercicioDesc   = getResources().getString(R.string.Desc_man_m7_1  );
        ejercicioGif    = "man_m7_1.gif";
        ejercicioVideo =  "yqgVG9zGJmY";
        ejercicioNext   = getResources().getString(R.string.man_m7_34  );

        ImageView image  = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo  = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        final String title  = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video =  ejercicioVideo;

        // If the asset cannot be opened or read, the IOException is swallowed and the screen works
        // with an empty GIF view.
        InputStream gifStream;
        try {
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The animation is optional; continue without it
        }
        ImageView imgLeft  = (ImageView) findViewById(R.id.ejer3);
        imgLeft.setImageResource(R.drawable.ic_tool_8);


        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen also keeps onStop from arming
                // resumeOnStart, so on return the countdown stays paused until continue is
                // pressed.
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is fixed at 35 seconds.
        String strDuration = "35";

        duration = Integer.parseInt(strDuration);

        ImageView imgInfoClases = findViewById(R.id.buttonInfoClases);
        imgInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and animation before the info dialog is created; nothing
                // restarts them afterwards except the continue button.
                DialogInfoClase9Entreno8 d= new DialogInfoClase9Entreno8(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden and the nested
        // biyearly and yearly checks only repeat GONE; when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);//If Monthly subscribed don't show ad
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so that two timers never tick at once against the
                // same text view, progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the remaining milliseconds saved by the last tick, still ticking
                // every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled)
                            cancel();
                        else {
                           textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50 and 350 ms gives 1, so the value falls from 100 towards 0.
                            int scaleValue = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(scaleValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true )) {
                    String preTxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( preTxt );
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true )) {
                    String preTxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( preTxt );
                }
                // Only the flag is set; the timer cancels itself on its next tick and
                // timeRemaining keeps that tick's value.
                isPaused = true;
            }
        });

        /**Navegador */
        ImageView nLeft = findViewById(R.id.left);
        nLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer cancels itself and
                // onStop does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )) {
                    //TextToSpeech
                    String preTxt = getResources().getString(R.string.pausa);
                    String sufTxt = ejercicioName;
                    ttsManager.initQueue( preTxt + sufTxt);
                }
                Intent home = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(home);
                // Zero animations make the switch to the pause screen instant; finish removes this
                // screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView nRight =  findViewById(R.id.right);
        nRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the left arrow, but it announces the next exercise and goes to
                // Pause_4, matching what happens when the countdown ends.
                isPaused = true;
                isCanceled = true;
                //TextToSpeech
                if (sharedPref.getBoolean("voz", true )) {
                    String preTxt = getResources().getString(R.string.pausa);
                    String sufTxt = ejercicioNext;
                    ttsManager.initQueue( preTxt + sufTxt);
                }
                Intent home = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses; if the user stays, the countdown remains
                // paused until continue is pressed.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);


                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite side as the scaled value drops.
        progressBar.setRotation(180);
        textView=(TextView)findViewById(R.id.timer);


        // Must exist before any initQueue call; the click handlers and onStart only run after
        // onCreate has returned, so they find it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 ms.
        final int millisInFuture = duration * 1000;

        // Starts the countdown as soon as the screen is created, with the same tick logic as the
        // continue button.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled)
                    cancel();
                else {
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                    int scaleValue = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(scaleValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so a later show has content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load, so one may be ready when the user exits through the dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, because onStop stops it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so this resume happens once; performClick reuses
        // the continue handler, which rebuilds the timer from timeRemaining and speaks the resume
        // prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one the user paused or left
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
       // Back does not leave directly: it shows the same exit confirmation as the close button and
       // pauses the countdown.
       new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit confirmation entirely in its constructor; the created object is
     * not kept. Closing or continuing only dismisses it and leaves the countdown paused, while
     * exiting returns to the routine screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without a
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The routine screen is started first, then the interstitial is shown only
                    // when the monthly flag is false; when it is true, the biyearly and yearly
                    // checks lead to no action.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                                //If Yearly subscribed don't show ad
                            }
                        }
                    }
                    else
                        mInterstitialAd.show();

                    // isCanceled is set before finish, so the following onStop does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    /**
     * Called from onFinish of whichever timer is running. It forces the bar to 0 because the last
     * tick can leave a small value behind, then plays the whistle and speaks the next exercise
     * when those preferences allow it (both default to on), and moves to Pause_4 like the right
     * arrow.
     */
    private void onCountdownFinish() {

        progressBar.setProgress( 0);

        //notify user that user finished the session
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }


        //TextToSpeech
        if (sharedPref.getBoolean("voz", true )) {
            String preTxt = getResources().getString(R.string.pausa);
            String sufTxt = ejercicioNext;
            ttsManager.initQueue( preTxt + sufTxt);
        }

        //Navegacion directa en un solo click a otra clase
        Intent home = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(home);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // initialize the Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is paused, resumed and destroyed together with the activity; the null checks
        // guard the case where the view was not found.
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
    /**
     * Builds a fresh request for each load; it is called once from onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
