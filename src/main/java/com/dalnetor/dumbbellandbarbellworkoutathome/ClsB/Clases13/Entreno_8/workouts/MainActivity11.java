/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds on a label and a rotated progress bar. When the countdown
 * finishes or the user skips, it hands over to a pause screen, with an optional whistle and spoken
 * cue. The first timer and any timer built by the continue button share isPaused, isCanceled and
 * timeRemaining: setting a flag makes the running timer cancel itself on its next tick, and
 * continue restarts from the last ticked value. onStop and onStart use resumeOnStart to stop and
 * restart a running countdown while the screen is hidden, and banner and interstitial ads are used
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Countdown label; each running tick writes the whole seconds left into it.
     */
    TextView textView;


    /**
     * Default preferences holding the "voz" switch, which gates spoken cues, and the "pito"
     * switch, which gates the whistle; both read as true when never stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Interstitial shown from the exit dialog; it is loaded at the end of onCreate and loaded
     * again each time it is closed, so a fresh ad is requested for the next show.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Content of the current exercise, filled in onCreate; the name, description, GIF and video id
     * are also handed to the detail screen.
     */
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;

    /**
     * Countdown length in seconds; it sets the starting milliseconds and the divisor that turns
     * remaining time into progress.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Separate preference file for the subscription flags, kept apart from the default preferences
     * in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    GifImageView gifImageView;
    private ProgressBar progressBar ;
    private TTSManager ttsManager = null;
    String ejercicioNext ;



    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or cancelled; continue restarts
     * from this value, so time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently driving the label and bar; continue cancels it before replacing it, so
     * the old one stops before the new one starts.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait avoids the activity being recreated on rotation, which would run
        // onCreate again and restart the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif ="man_m1_8.gif";
        ejercicioVideo = "92NOG_GGx1Y";
        // ejercicioNext is the text spoken by the right-skip and finish cues.
        ejercicioNext = getResources().getString(R.string.man_m1_8);

        ImageView imgImageBack = findViewById(R.id.image);
        imgImageBack.setImageResource(R.drawable.clases_b_09);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        String gifFileName=ejercicioGif;

        // The whole GIF is read into memory from assets; if it cannot be opened, the catch leaves
        // the view without animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gifFileName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {

        }

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif =ejercicioGif;
        final String video = ejercicioVideo;


        ImageView image = findViewById(R.id.ejer11);
        image.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen sets isPaused before leaving, so onStop does not flag a
        // resume; the user must press continue on return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 35 second countdown, so the first timer starts at 35000 ms.
        duration=Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog pauses the countdown the same way; it stays paused until
                // continue is pressed.
                new DialogInfoClase9Entreno1(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the inner biyearly and
        // yearly checks set the same GONE state, so only the monthly flag decides between hiding
        // the banner and loading it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();}


        // Continue restarts the animation, clears both flags and builds a new timer from
        // timeRemaining with the same tick logic as the first timer.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingCopy = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy,100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives progress 100,
                            // 17500 ms gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {


                        onCountdownFinish();
                    }
                }.start();
                // The spoken resume cue is queued only when "voz" is on.
                if(sharedPref.getBoolean("voz",true)){
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }} });

        // Pause only sets the flag; the running timer sees it on its next tick and cancels itself,
        // leaving timeRemaining at the last ticked value.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                isPaused = true;

            } });

        // Left arrow sets both flags so the current timer stops itself, then opens Pause_11
        // without a transition and finishes, removing this screen from the back stack.
        ImageView buttrewind = findViewById(R.id.left);
        buttrewind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz",true)) {
                    String txt = getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Right arrow does the same but opens Pause_12, the same screen onCountdownFinish opens.
        ImageView buttrewind2 = findViewById(R.id.right);
        buttrewind2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;

                if(sharedPref.getBoolean("voz",true)){
                    String txt = getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // The dialog builds and shows itself in its constructor; the countdown is paused whether
        // the user then leaves or stays.
        ImageView buttonExit = findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Share sends a plain-text message through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so the falling progress value
        // drains from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ttsManager is created after the listeners that use it; clicks are only handled after
        // onCreate returns, so it exists by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms.
        long timeRemainingCopy = duration * 1000;

        countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();








        // The interstitial uses the application context and the ad unit id from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                // Each close triggers a new load, so the ad can be shown again on a later exit.
                requestNewInterstitial();
            }
        });





        requestNewInterstitial();
    }
    // fin de onCreate

    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so then it
        // only starts the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler to rebuild the timer from timeRemaining and
            // queue the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {

        super.onStop();
        // Only a running countdown is flagged for resume; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the confirm dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from the onFinish of either timer; the bar is set to 0 because the last tick can
     * leave a small value, then the activity moves on to Pause_12 like the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String txt = getResources().getString(R.string.pausa)+ ejercicioNext;
            ttsManager.initQueue(txt);
        }

        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //dialog
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the exit confirmation; the object keeps no state of its own, and
         * the dialog can also be cancelled by back or outside touch.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonExit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; the countdown stays paused
            // until continue is pressed on the main screen.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the workout list screen, shows the interstitial only when the
                    // monthly flag is false (the inner checks do nothing), sets isCanceled so any
                    // timer stops itself, and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno8.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {


                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {



                            }
                        }
                    }
                    else {

                        mInterstitialAd.show();
                    }
                    isCanceled =true;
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
     * Called only when the monthly flag is false; the request is marked with the test device id,
     * and both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }

        });

    }


    @Override
    public void onResume()
    {
        // Resumes the banner along with the activity.
        super.onResume();

        //Resume the Ad View
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();

        //Pause the Ad View
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();

        //Destroy the Ad View
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * Builds a fresh request, marked with the test device id, for each load.
     */
    private void requestNewInterstitial(){

        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
