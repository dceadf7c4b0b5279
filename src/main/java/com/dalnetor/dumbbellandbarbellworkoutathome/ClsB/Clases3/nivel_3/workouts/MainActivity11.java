/*
 * Runs one timed exercise screen of a giant-set workout. It shows an animated GIF loaded from
 * assets, counts down 35 seconds on a text label and a progress bar, and then opens the next pause
 * screen. A CountDownTimer ticks every 100 ms and checks the shared isPaused and isCanceled flags,
 * so the buttons, the back key and onStop stop it by setting those flags. The continue button
 * builds a new timer from timeRemaining. Spoken cues go through TTSManager and a whistle through
 * SoundPool, each switched by default preferences, and ads appear unless a subscription flag is
 * stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Filled once in onCreate; the first four are copied into final locals for the details intent,
     * and ejercicioNext is the name spoken when moving on to Pause_12.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    private GifImageView mGifImageView;

    /**
     * Every tick reads both flags, so setting either one makes a running timer cancel itself on
     * its next tick; isCanceled additionally marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Holds the millisUntilFinished of the last tick that ran unpaused, and the continue button
     * uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and cleared by onStart when it
     * resumes that countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * In seconds; it gives the total milliseconds and also the divisor that scales remaining time
     * into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Opens PREF_FILE in mode 0, the private mode, which is a different store from the default
     * preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return   getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,   0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so with nothing stored the subscription counts as absent and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes the value before returning rather than in the background.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";
        ejercicioNext = getResources().getString(R.string.barra_m3_8);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_03);

        final TextView top = findViewById(R.id.titulo);
        top.setText(ejercicioName);

        mGifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed over as bytes; if opening it throws
            // IOException, the screen carries on with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            mGifImageView.setBytes(bytes);
            mGifImageView.startAnimation();
        } catch (IOException e) {

        }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        final ImageView imgtool = (ImageView)findViewById(R.id.ejer11);
        imgtool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opening details pauses the countdown, and it stays paused on return: onStop sees
                // isPaused already true, so it does not set resumeOnStart.
                mGifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity11.this,DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);
                startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which becomes a first countdown of 35,000 ms.
        duration = Integer.parseInt("35");


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mGifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(MainActivity11.this);
            }
        });

        this.mBottomBanner = ((AdView)findViewById(R.id.av_bottom_banner));

        // The banner is hidden whenever the monthly flag is true, and the biyearly and yearly
        // checks run only inside that branch; if the monthly flag is false, the banner loads
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
            setUpBottomBanner();


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mGifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Example: paused with 20,400 ms left, the new timer runs 20,400 ms, and its first
                // progress value is 20400 / 350 = 58.
                long duracion = timeRemaining;

                // The old timer is cancelled before being replaced so that two timers never drive
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {


                    public void onTick(long millisUntilFinished) {
                        if(isPaused||isCanceled){
                            cancel();
                        } else {
                            long seconds = millisUntilFinished/1000;
                            textView.setText(String.valueOf(seconds));
                            // The divisor is duration * 10 = 350, so 35,000 ms gives 100, 17,500
                            // ms gives 50, and anything under 350 ms gives 0.
                            int y =(int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(y);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true; the continue cue is queued after the timer has already
                // restarted.
                if(sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag is set, so the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the last tick that ran.
                mGifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String paus = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(paus);
                }

                isPaused=true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that no pending tick updates the views, and finish()
                // removes this screen so back does not return to it.
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){
                    String paus = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(paus + nombre);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // A zero transition switches between workout screens without animation.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skips ahead to the same Pause_12 screen a finished countdown opens, but without the
        // whistle.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if(sharedPref.getBoolean("voz", true)){
                    String paus = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(paus + nombre);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor shows the dialog itself; the flag set afterwards pauses
                // the countdown behind it.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity11.this);
                mGifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mGifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,   "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are attached; the listeners only use it when clicked,
        // which happens later.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long totalTime = duration*1000;

        // The first countdown starts at once, inside onCreate.
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself, so a pause takes effect within
                // one 100 ms tick.
                if(isPaused||isCanceled){
                    cancel();
                }
                else{
                    long seconds = millisUntilFinished/1000;
                    textView.setText(String.valueOf(seconds));
                    int y =(int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(y);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing an interstitial loads a new one, so a fresh ad is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdClosed() {
                MainActivity11.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown paused by onStop. One the user
        // paused stays stopped until the continue button is pressed.
        mGifImageView.startAnimation();
        // performClick runs the continue listener, which restarts the GIF, clears both flags,
        // starts a timer from timeRemaining, and speaks the continue cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption, so a countdown paused by the user or
        // cancelled by navigation is not restarted by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        mGifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // The back key does not leave the screen; it opens the close dialog and pauses the
        // countdown, like the close button.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity11.this);
        mGifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Reached only from onFinish of either timer; "pito" and "voz" both default to true, so by
     * default the whistle and the spoken next-exercise name both play.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String paus = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(paus + nombre);
        }

        // Same destination as the right button, replacing this activity without a transition.
        Intent intent = new Intent(this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * The request registers DEVICE_ID as a test device; the listener's callbacks are empty, so
     * loading and closing trigger nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mBottomBanner.loadAd(adRequest);
        this.mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Lifecycle calls are forwarded to the banner; the null checks cover a banner that was never
     * found.
     */
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes; each call starts a new
     * load on the same InterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mInterstitialAd.loadAd(adRequestInter);
    }


    /**
     * Builds and shows the exit-confirmation dialog as a side effect of construction, so creating
     * an instance is all a caller does.
     */
    private class DialogCerrarRutina {

        private  DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With setCancelable(true), tapping outside or pressing back also dismisses the
            // dialog, and the countdown stays paused just as with the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the countdown stays paused until the
            // on-screen continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the level's workout list and then shows an interstitial unless the
                    // monthly flag is stored, which is the same test that hides the banner.
                    Intent parent = new Intent(getApplicationContext() ,      Clase3ActivityNivel_3.class);
                    startActivity(parent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }
                    else
                        mInterstitialAd.show();
                    // Setting isCanceled before finishing stops any pending tick from acting, and
                    // onStop then leaves resumeOnStart unset.
                    isCanceled=true;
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

            // Shown last, after all three listeners are attached.
            dialog.show();

        }


    }

}
