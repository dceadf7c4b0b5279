/*
 * Runs a ten-second countdown before an exercise screen, showing the upcoming exercise's title,
 * animated GIF and a progress bar. When it ends it may play a whistle and speak the exercise name,
 * then opens MainActivity12 and finishes every activity in the task. The countdown state is shared
 * through isPaused, isCanceled and timeRemaining: pause paths only set a flag, the running timer
 * cancels itself on its next tick, and the continue button starts a new timer from timeRemaining.
 * onStop and onStart reuse that continue button to freeze and resume the countdown, and
 * subscription flags decide whether ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TextView textView;

    private int duration;

    /**
     * Created and initialised in onCreate before the timer starts, so every callback that queues
     * speech finds it ready.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every button that interrupts the countdown; a running timer reads it on each tick and
     * cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the left or right arrows or the exit dialog, so a timer still
     * ticking stops on its next tick even if isPaused were cleared.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a tick that was not paused; the continue button restarts
     * from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and does not
     * restart a countdown the user had paused.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Spoken when the left arrow sends the user back to MainActivity11.
     */
    String ejercicio0Name;
    /**
     * Used as the screen title, the detail screen's title and the text spoken when moving on to
     * MainActivity12.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * A flag that was never saved reads as false, so a new install is treated as not subscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean isSubs) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(itemName, isSubs).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity, which would start a
        // second countdown from the full ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m6_8);

        ejercicioName = getResources().getString(R.string.man_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioGif="man_m6_5.gif";
        ejercicioVideo = "oDUJ_NeYJXw";

        TextView textDesc = (TextView) findViewById(R.id.titulo);
        String contenido = ejercicioName;
        textDesc.setText(contenido);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder into a byte array because GifImageView takes
            // raw bytes rather than a resource id.
            byte[] inputData = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(inputData);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageViewIcon = (ImageView) findViewById(R.id.image);
        imageViewIcon.setImageResource(R.drawable.clases_b_07);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen for the upcoming exercise, pausing the countdown first so it
        // does not expire while the detail screen is on top.
        LinearLayout dialog = findViewById(R.id.info);
        dialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent eee = new Intent(Pause_12.this, DetailActCls.class);
                eee.putExtra("titulo",title);
                eee.putExtra("desc",description);
                eee.putExtra("gif",gif);
                eee.putExtra("video",video);
                startActivity(eee);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; when it is true the inner checks
        // just set GONE again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView about = findViewById(R.id.textPausa);
        about.setText(R.string.preparate);

        // The default preferences hold the user's "pito" (whistle) and "voz" (spoken text)
        // settings, both read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duratione= "10";

        // Duration is in seconds; with "10" the timer runs 10 * 1000 = 10000 ms.
        duration  = Integer.parseInt(duratione);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so the shrinking
        // progress value empties it in that direction.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        //Creating a new TTSManager Object...
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        //1000 means 1000ms= 1s.
        long millisInFuture = this.duration*1000;
        // A tick every 100 ms means a pause takes effect within about a tenth of a second, because
        // the timer only stops itself inside onTick.
        long countDownInterval = 100;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Shows the superset info dialog, pausing the countdown and GIF first; nothing here
        // resumes it, so the continue button must be pressed afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_12.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
            public void onTick(long millisUntilFinished){

                // While running, the label shows whole seconds left and the progress is millis /
                // (duration * 10); at 7500 ms that is text "7" and progress 7500 / 100 = 75,
                // falling from 100 toward 0.
                if (!isPaused && !isCanceled) {
                    //Updating TextView.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progressValue = (int) (millisUntilFinished/ (duration*10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // A pause or cancel does not stop the timer directly; the next tick sees the
                    // flag and stops it, leaving timeRemaining at the last running value.
                    cancel();
                }
            }
            public void onFinish(){

                // Check if the whistle is enabled or not
                if(sharedPref.getBoolean("pito",true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Check if switch preference is enabled or not
                if(sharedPref.getBoolean("voz",true))
                {
                    //If it's enabled then we can play TTS
                    String textHolder = ejercicioName;
                    ttsManager.initQueue(textHolder);
                }

                // Progress is set to 0 here because the last tick can fire before the full time
                // has run out.
                progressBar.setProgress(0);

                Intent eee = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(eee);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity12 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonBack = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; dismissing the dialog leaves the countdown
        // paused until continue is pressed.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown and opens the system chooser to share the app's store link as plain
        // text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String uri = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, uri);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes the countdown: says the resume text, restarts the GIF, clears both flags and
        // replaces the old timer with a new one starting at timeRemaining. onStart also triggers
        // this button by performClick.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz",true))
                {
                    //If it's enabled then we can play TTS
                    String textHolder = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textHolder);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starting from timeRemaining rather than the full duration keeps the label and
                // bar continuous; paused at 4300 ms, the new timer counts down from 4300.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // The old timer is cancelled first so two timers never write to the label, bar and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
                    public void onTick(long millisUntilFinished){

                        if (!isPaused && !isCanceled) {
                            //Updating TextView.
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Progress still divides by the full duration, not by the shorter
                            // resumed time, so the bar continues from where it stopped instead of
                            // jumping back to full.
                            int progressValue = (int) (millisUntilFinished/ (duration*10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    // Same finish steps as the first timer: optional whistle, optional spoken
                    // exercise name, then MainActivity12 with no transition animation.
                    public void onFinish(){

                        if(sharedPref.getBoolean("pito",true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textHolder = ejercicioName;
                            ttsManager.initQueue(textHolder);
                        }

                        progressBar.setProgress(0);

                        Intent eee = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(eee);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Pauses without cancelling, so the continue button can resume from timeRemaining; the
            // spoken pause text depends on the "voz" setting.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true))
                {
                    //If it's enabled then we can play TTS
                    String textHolderPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textHolderPause);
                }

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            // Leaves for MainActivity11: both flags stop the running timer on its next tick, and
            // finish() closes only this activity.
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    //If it's enabled then we can play TTS
                    String textHolder = ejercicio0Name;
                    ttsManager.initQueue(textHolder);
                }

                Intent eee = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(eee);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown and opens MainActivity12 at once, stopping the timer
            // through the flags as the left arrow does.
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    //If it's enabled then we can play TTS
                    String textHolder = ejercicioName;
                    ttsManager.initQueue(textHolder);
                }

                Intent eee = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(eee);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Once the user closes an interstitial, a new one is requested so the next show() has an
        // ad loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }


    /**
     * Always restarts the GIF, but resumes the countdown only when onStop froze a running one, by
     * clicking the continue button, which also speaks the resume text.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the countdown was running when the screen was hidden, it is paused, remembered for
     * onStart and its timer cancelled at once instead of waiting for the next tick.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The request lists DEVICE_ID as a test device, so that device receives test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate, and the null checks guard the lifecycle forwarding to
        // the ad view.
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
     * Builds and shows the exit confirmation in its constructor, so creating an instance is
     * enough; the instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes the dialog and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog, and neither restarts
            // the countdown.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the class screen and shows an interstitial only when the monthly flag is false.
            // isCanceled stops this screen's countdown, and the dialog is dismissed and this
            // activity finished.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the class screen before finish() so the user lands there rather than
                    // on whatever lies below this activity.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
}
