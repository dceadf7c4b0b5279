/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from assets, counts down a fixed 35 seconds on a text label and a progress bar, then hands over
 * to a pause screen. The countdown comes from a helper CountDownTimer whose tick callback reads
 * the shared isPaused and isCanceled flags and cancels itself once either is set. timeRemaining
 * keeps the last tick so the continue button can rebuild the timer from that point. Buttons and
 * lifecycle callbacks mostly flip those flags or rebuild the timer, speaking cues through
 * TTSManager when the "voz" preference is on. Subscription flags in a private preferences file
 * decide whether the bottom banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single exercise step of this routine; the left button leads to Pause_5, while the right button
 * and the natural end of the countdown both lead to Pause_6.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Plays the exercise GIF; it is stopped whenever the countdown is paused and restarted by
     * continue and onStart.
     */
    private GifImageView gifImageView;
    /**
     * Created late in onCreate, but every use is inside a click listener or the timer callback,
     * which only run after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Read by each tick; setting it does not stop the timer at once, the timer cancels itself on
     * its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so the running timer stops and onStop does not
     * schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts a
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart can resume it; pausing by hand
     * leaves it false, so returning from another screen stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds, used both for the initial timer and as the scale of the
     * progress bar.
     */
    private int  duration;

    //id's para ver my subscriptions
    public static final String PREF_FILE = "MyPrfDB";

    //inters int
    private InterstitialAd mInterstitialAd;

    //id de mi dispositivo para los banner
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //publicidad
    private AdView mBottomBanner;
    /**
     * Texts and asset names of the exercise shown here; ejercicioNext is the name spoken before
     * moving to Pause_6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //--------------------------------------------------------------------------------------------------------------------
    //subscriptions
    //---------------------------------------------------------------------------------------------------------------------

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never saved reads as false, which the ad logic treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fixed to portrait, so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //layout

        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";
        ejercicioNext = getResources().getString(R.string.man_m7_15);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView textView8 = findViewById(R.id.titulo);
        textView8.setText(ejercicioName);

        //gif
        byte[] savedData;
        gifImageView =  findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory; if the asset can't be read the
            // exception is swallowed and the view simply shows no animation.
            savedData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(savedData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //video

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifFile = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageView1 = findViewById(R.id.ejer5);
        imageView1.setImageResource(R.drawable.ic_tool_8);

        //video
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //pause gif
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; because isPaused is
                // already true, onStop will not set resumeOnStart, so the user must press continue
                // on return.
                isPaused = true;

                // DetailActCls receives the title, description, GIF asset name and video id under
                // the keys titulo, desc, gif and video.
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video",videoId);

                startActivity(intent);

            }
        });

        //COUNTERT

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String excerData = "35";
        // Example: "35" gives duration 35, so the first timer runs 35000 ms and the progress
        // divisor is 350.
        duration = Integer.parseInt(excerData);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object shows itself from its constructor; the reference is not used
                // afterwards.
                DialogInfoClase9Entreno4 dialogInfoClase9Entreno4 = new DialogInfoClase9Entreno4(
                        MainActivity5.this);
            }
        });

        //query subscriptions

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //evaluar sino hay subs mostrar banners mensuales, sino mirar en anuales, sino en bianuales

        if ( !getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The banner loads only when the monthly flag is false; otherwise it is hidden.
            setUpBottomBanner();
        }else{

            // With the monthly flag set the banner stays hidden whatever the other two flags hold.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);


                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //BOTONES
        //boton continuar

        ImageView buttonContinue= findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick rather than from the full duration; the old
                // timer is cancelled first so two timers never tick together.
                long time = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer: when a flag is set, the timer
                        // cancels itself instead of updating the screen.
                        if (!isPaused && !isCanceled) {

                            // Integer division truncates, e.g. 34999 ms shows 34.
                            String strCounter = String.valueOf(millisUntilFinished/1000);
                            textView.setText(strCounter);

                            // Maps remaining time onto 0..100: with duration 35, 17500 ms / 350
                            // gives 50, and 35000 ms gives 100.
                            int currentProgress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(currentProgress);

                            // Only recorded while running, so a pause keeps the value of the last
                            // visible tick.
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //alert next

                if (sharedPref.getBoolean("voz", true)) {

                    // Spoken on every continue, including the automatic one from onStart.
                    String alert = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(alert);

                }

            }
        });

        //boton pausa

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String alert = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(alert);

                }
                // Setting the flag lets the running timer cancel itself on its next tick;
                // timeRemaining keeps its value for continue.
                isPaused = true;

            }
        });

        //botones 0pciones adicionales al timer

        ImageView buttonOpL = findViewById(R.id.left);
        buttonOpL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the timer stops and onStop does not arm an automatic
                // resume while this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.pausa);
                    String nextExerc = ejercicioName;
                    String alert = pause + nextExerc;
                    ttsManager.initQueue(alert);

                }

                Intent intent2 = new Intent(MainActivity5.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_5.class);

                startActivity(intent2);
                overridePendingTransition(0,0);
                // Finishing removes this screen from the back stack; the transition override
                // suppresses the animation between the two screens.
                finish();

            }
        });

        // Same as the left button, but it announces ejercicioNext and opens Pause_6, the same
        // target as the end of the countdown.
        ImageView buttonOpR = findViewById(R.id.right);
        buttonOpR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pause = getResources().getString(R.string.pausa);
                    String nextExerc = ejercicioNext;
                    String alert = pause + nextExerc;
                    ttsManager.initQueue(alert);

                }

                Intent intent2 = new Intent(MainActivity5.this, Pause_6.class);

                startActivity(intent2);
                overridePendingTransition(0,0);
                finish();

            }
        });

        //buttonCLose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the exit confirmation and pauses; choosing to continue in the dialog only
                // closes it, so the timer stays paused until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                        MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //button Share

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the countdown while the share chooser is open, with the store listing of
                // the app package as plain text.
                isPaused = true;

                String appName = "com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + appName);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the fill from the opposite end, so the bar shrinks toward
        // that side as the progress value falls.
        progressBar.setRotation(180);

        //TextView
        textView = findViewById(R.id.timer);

        //Init Text to Speech Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Time Data
        long time = duration*1000;

        //start countdown
        countDownTimer = new CountDownTimer(time, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    String strCounter = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(strCounter);

                    int currentProgress = (int) (millisUntilFinished / (duration*10));

                    progressBar.setProgress(currentProgress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first timer runs the full duration; it is replaced, not resumed, by the one the
        // continue button builds.
        countDownTimer.start();

        //Initiate the Interstitial Ad Behavior.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        //Set the ad unit
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Check State of Ad
        mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed, so another is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // Starts loading the first interstitial when the screen is created, before the exit dialog
        // can try to show it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so this resume happens once; performClick reuses
        // the continue logic, including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused or
        // canceled is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //backbutton
    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(
                MainActivity5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    //DIALOG CERRAR RUTINA

    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, transparent-background dialog with close, exit and
         * continue buttons; it is shown from the constructor.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it, like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine overview activity before this one finishes.
                    startActivity(new Intent(MainActivity5.this.getApplicationContext(), Clase9ActivityEntreno4.class));

                    //evaluar si hay suscriptions, sino mostrar ads
                    if ( !getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }else{
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Stops the paused timer path and prevents onStop from arming a resume as the
                    // activity finishes.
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

    //next round next exercice

    private void onCountdownFinish() {

        // Clears the bar because the last tick seen can still leave a small value.
        progressBar.setProgress(0);

        // The "pito" preference, default true, controls the whistle; "voz", also default true,
        // controls the spoken cue.
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        //alert
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String nextExerc = ejercicioNext;
            String alert = pause + nextExerc;
            ttsManager.initQueue(alert);
        }

        // The natural end of the exercise always leads to Pause_6, the same screen as the right
        // button.
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0,0);
        finish();

    }

    //add de google
    //ads bottom

    private void setUpBottomBanner() {
        // Loads a banner request registered with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener for the AdView, so the Activity can take action when an ad has finished
        // loading.
        mBottomBanner.setAdListener(new AdListener() {
            // Listener callbacks have no effect beyond their defaults.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is forwarded the activity lifecycle so it can pause, resume and release its
     * resources along with the screen.
     */
    @Override
    public void onResume() {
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
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Same test-device setup as the banner, applied to the interstitial request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
