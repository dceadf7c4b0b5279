/*
 * Runs one timed exercise screen. It shows the exercise title and a looping GIF, then counts down
 * 35 seconds, updating a text counter and a reversed progress bar every 100 ms. Buttons and
 * lifecycle callbacks set the shared isPaused and isCanceled flags. The next tick sees them and
 * cancels the timer, and the continue button builds a new timer from timeRemaining. When time runs
 * out, or the user skips forward or back, the screen may whistle and speak, then opens a Pause
 * screen and finishes itself. Subscription flags stored in preferences decide whether the banner
 * is shown and whether the interstitial appears on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Holds only the subscription flags; the "voz" and "pito" sound settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE              = "MyPrfDB";        // shared preference file name
    public static final String DEVICE_ID        = "899ABEC6DA55F3824DEA401D5FBA9793"; //Device ID for Testing purpose. it shows test add in emulator/test device

    TTSManager ttsManager       = null;
    TextView textView;
    ProgressBar progressBar;

    private int duration;

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {
        return getPreferenceObject().getBoolean(item,false);
    }

    /**
     * commit writes the change before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value)
    {
        getPreferenceEditObject().putBoolean(item,value).commit();
    }

    private GifImageView gifImageView;
    private boolean isPaused = false; // Flag to track the pause state
    private boolean isCanceled = false; // Flag to track the cancellation state
    /**
     * Updated on every running tick and used as the starting length when the continue button
     * rebuilds the timer; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so a screen hidden mid-countdown resumes
     * by itself while one paused by the user stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";
        // Here the next-exercise name uses the same string resource as the current one, so forward
        // and backward announcements speak the same title.
        ejercicioNext = getResources().getString(R.string.man_m1_20);

        ImageView ejerciciosImg = (ImageView) findViewById(R.id.image);
        ejerciciosImg.setImageResource(R.drawable.clases_b_09);

        String titulo = ejercicioName;

        TextView textViewClase = (TextView) findViewById(R.id.titulo);
        textViewClase.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; on an IOException
        // the view stays empty and the rest of setup still runs.
        try {
            // Load the GIF from the assets folder
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Handle the exception if unable to load the GIF
        }

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer11);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        // Setting isPaused before leaving means onStop finds the timer already paused and leaves
        // resumeOnStart false, so after returning the user must press continue.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the animation while the exercise details are shown
                gifImageView.stopAnimation();
                isPaused = true; // Set the pause state
                Intent i = new Intent(MainActivity11.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",description);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String restDurationStr = "35";
        // The 35 seconds set both the first timer's length, 35000 ms, and the progress divisor, 35
        // * 10 = 350.
        duration = Integer.parseInt(restDurationStr);

        ImageView InfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Pause the animation while the info dialog is shown
                gifImageView.stopAnimation();
                isPaused = true; // Set the pause state
                DialogInfoClase9Entreno5  dialogInfo= new DialogInfoClase9Entreno5(MainActivity11.this);
            }
        });

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is false the banner loads whatever the other two
        // flags hold, and when it is true the inner checks just repeat the same hiding.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();

        }

        ImageView alarm = (ImageView) findViewById(R.id.continuar);
        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Set the pause state
                isCanceled = false; // Reset the cancellation state

                // Cancelling any existing timer first keeps two timers from ticking at once and
                // both writing timeRemaining.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Milliseconds left divided by duration * 10 gives the percentage of
                            // time left: with 35 s, 35000 / 350 = 100, 17500 / 350 = 50, and it
                            // reaches 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech plays only when the "voz" setting is on, which defaults to true when
                // unset.
                if (sharedPref.getBoolean("voz",true)) {
                    String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
            }
        });

        ImageView CurrentAlarm = (ImageView) findViewById(R.id.pausa);
        CurrentAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The timer is not stopped here; its next tick, at most about 100 ms later, sees
                // isPaused and cancels itself, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
                isPaused = true; // Set the pause state
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick; Pause_11 then opens
                // with no transition animation and this screen finishes.
                isPaused = true; // Set the pause state
                isCanceled = true; // Set the cancellation state
                if (sharedPref.getBoolean("voz",true)) {
                    String speakText = getResources().getString(R.string.pausa);
                    String speakTitle = ejercicioName;
                    ttsManager.initQueue(speakText + speakTitle);
                }

                Intent i = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right  = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward leads to Pause_12, the same screen the countdown opens when it
                // runs out.
                isPaused = true; // Set the pause state
                isCanceled = true; // Set the cancellation state
                if (sharedPref.getBoolean("voz",true)) {
                    String speakTitle = ejercicioNext;
                    String speakText = getResources().getString(R.string.pausa);;
                    ttsManager.initQueue(speakText + speakTitle);
                }

                Intent i = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cancel = findViewById(R.id.buttonClose);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the animation when the cancel button is clicked
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true; // Set the pause state
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pause the animation when the share button is clicked
                gifImageView.stopAnimation();
                isPaused = true; // Set the pause state
                // Sends a plain-text message through the system chooser; the pause stays in effect
                // when the user comes back.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction as progress falls from 100 toward 0.
        progressBar.setRotation(180f); // Rotate the progress bar by 180 degrees

        textView = (TextView) findViewById(R.id.timer);

        // setup TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The timer starts only after textView and progressBar are assigned, because its first
        // tick writes to both.
        long z = (duration * 1000);
        countDownTimer = new CountDownTimer(z, 100) {

            public void onTick(long m) {
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(m / 1000));
                    int progress = (int) (m / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = m; // Save the remaining time
                } else{
                    cancel();// Cancel the timer if paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created and loaded on every launch, but it is shown only from the
        // exit button of the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the ad is closed a new one is requested, so another may be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called every time the screen becomes visible, so the GIF restarts after any return.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the timer from timeRemaining, restarts
            // the GIF and speaks the resume text.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one already paused or cancelled by the user
        // keeps its state and is not resumed in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves the screen directly; it opens the close dialog
        // and pauses the countdown instead.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity11.this);
            gifImageView.stopAnimation();
            isPaused = true; // Set the pause state
    }

    private void onCountdownFinish() {
        // The progress bar is set to zero explicitly because the last tick can leave it slightly
        // above zero; the whistle sounds when "pito" is on, which defaults to true.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String speakText = getResources().getString(R.string.pausa);
            String speakTitle = ejercicioNext;
            ttsManager.initQueue(speakText + speakTitle);
        }

        Intent i = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * ADS Integration SETUP =>  Start
     */
    private AdView mBottomBanner;

    /**
     * Loads the banner for unsubscribed users; both listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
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
    public void onResume(){
        super.onResume();

        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){

        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * ADS Integration SETUP =>  Ends
     */

    private class DialogCerrarRutina {

        /**
         * Built with no title and a transparent window so only the layout's own drawing shows;
         * cancelable, so back or a touch outside dismisses it just like the close and continue
         * buttons, and the countdown stays paused until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton   = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitButton       = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continueButton   = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


            exitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Exiting opens the Clase9ActivityEntreno15 screen and shows the interstitial
                    // only when the monthly flag is false. It then marks the countdown cancelled,
                    // closes the dialog and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }

                        }

                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // Set the cancellation state
                    dialog.dismiss();
                    finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * ADS Integration SETUP =>  Start
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Called once from onCreate and again after each interstitial is closed; every request carries
     * the DEVICE_ID test-device tag.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * ADS Integration SETUP =>  end
     */
}
