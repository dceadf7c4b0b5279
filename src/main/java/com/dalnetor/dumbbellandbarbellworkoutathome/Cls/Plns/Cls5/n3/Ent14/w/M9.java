/*
 * Runs one timed exercise screen. It shows a looping gif from assets with a title, counts down 35
 * seconds with a text readout and a progress bar, and then moves on to P10. The isPaused and
 * isCanceled flags are shared by the click handlers, the lifecycle callbacks and the timer. The
 * timer cancels itself on its next tick when either flag is set, and it keeps the remaining time
 * in timeRemaining so the play button can restart from there. Every way out uses startActivity
 * followed by finish, with optional speech and a whistle. Subscription flags in a private
 * preference file decide whether ads are loaded or shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose countdown state lives in the fields below; onStop and onStart carry that state
 * across a trip to the background.
 */
public class M9 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, set in onCreate; it scales both the first timer's length
     * and the progress divisor.
     */
    private int duration;
    /**
     * Set by pause and by anything that opens another screen or dialog. A running timer cancels
     * itself on its next tick when it sees true, and only the play button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving through left, right or exit. Like isPaused, it makes the
     * timer cancel itself, and while it is true onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the play button restarts the countdown
     * from this value. It starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to halt a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Exercise data filled in onCreate and reused by the info screen and the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default preferences holding the voz and pito switches, separate from PREF_FILE; each switch
     * counts as on when it has never been saved.
     */
    private SharedPreferences sharedPref;


    // Preference File
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing before the info dialog opens makes the countdown stop on its next tick;
                // the user resumes it with the play button.
                new DialogInfoClases5Nivel3Entreno14(M9.this);
            }
        });



        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory for GifImageView. If the asset cannot be
            // opened or read, the IOException is caught, the view gets no image, and the rest of
            // onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}



        // Final copies so that the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //SharedPrefence for On/Off Timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "35";

        // 35 seconds, which becomes a 35000 ms first countdown further down.
        duration = Integer.parseInt(duracion);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only hide it again. When it is false the banner is
        // loaded, whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }}else{

            setUpBottomBanner();
        }



        ImageView play = (ImageView) findViewById(R.id.continuar);

        play.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are cleared so that the new timer's ticks are not ignored.
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Calculate the remaining time
                        long remainingTime = timeRemaining;

                        // Create a new CountDownTimer with the remaining time
                        if (countDownTimer != null) {
                            // Stops any timer still running, so that two timers never update the
                            // views or both reach onCountdownFinish.
                            countDownTimer.cancel();
                        }
                        // Restarts from the value saved by the last unpaused tick, with the same
                        // 100 ms interval as the first timer.
                        countDownTimer = new CountDownTimer(remainingTime, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    long seconds = millisUntilFinished / 1000;
                                    textView.setText(String.valueOf(seconds));

                                    // duration * 10 is the number of milliseconds per percent, so
                                    // the value stays between 0 and 100. With 35 seconds the
                                    // divisor is 350, and 17500 ms left gives 50.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);

                                    // Update the remaining time
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // A paused or canceled flag stops this timer from inside;
                                    // timeRemaining keeps the value from the previous tick.
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Start the next activity
                                onCountdownFinish();
                            }
                        }.start();

                        // Speech is on unless the voz preference was saved as false.
                        if(sharedPref.getBoolean("voz",true)){

                            String siguiente = getResources().getString(R.string.sn_weiter) ;

                            ttsManager.initQueue(siguiente);}

                    }
                }
        );

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The timer is not cancelled here; it stops itself on its next tick once
                        // isPaused is set below.
                        gifImageView.stopAnimation();

                        if(sharedPref.getBoolean("voz",true)){

                            String siguiente = getResources().getString(R.string.sn_pause) ;

                            ttsManager.initQueue(siguiente);}



                        isPaused = true;

                    }
                }
        );

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set so that the running timer cancels itself instead of
                        // updating the views of a finishing activity.
                        isPaused = true;
                        isCanceled = true;


                        if(sharedPref.getBoolean("voz",true)){

                            String siguiente = getResources().getString(R.string.pausa) + ejercicioName;

                            ttsManager.initQueue(siguiente);}

                        // Goes back to P9 with no transition animation, and finish removes this
                        // screen from the back stack.
                        Intent intent = new Intent(M9.this, P9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        isPaused = true;
                        isCanceled = true;

                        if(sharedPref.getBoolean("voz",true)){

                            String siguiente = getResources().getString(R.string.pausa) + ejercicioNext;

                            ttsManager.initQueue(siguiente);}

                        // Same destination as when the countdown ends: P10, no animation, then
                        // finish.
                        Intent intent = new Intent(M9.this, P10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                }
        );

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Constructing the dialog shows it; the object is not kept.
                        DialogCerrarRutina dialogCerrarRutina = new M9.
                                DialogCerrarRutina(M9.this);

                        gifImageView.stopAnimation();
                        // The timer stays stopped while the dialog is open. Dismissing it leaves
                        // isPaused set, so the user must press play to restart.
                        isPaused = true;

                    }
                }
        );

        ImageView share = (ImageView) findViewById(R.id.buttonShare);

        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        //Creating Share Intent
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // Opens the system chooser with the store link as plain text.
                        startActivity(Intent.createChooser(intent, "Share with"));

                    }
                }
        );

        // These views and the TTS manager must be assigned before the first timer starts below,
        // because its ticks and the spoken cues use them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // First countdown, started as soon as the screen is created. Its tick and finish logic
        // match the timer that the play button builds.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Loaded in advance so that it is ready when the user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdID);

        mInterstitialAd.isLoaded();

        // Reloads after each close so that a fresh ad is ready for the next show.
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
        // Restarts the gif that onStop stopped.
        gifImageView.startAnimation();


        // Clicking play rebuilds the timer from timeRemaining and clears the paused state. The
        // flag is reset first, so this fires once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // A countdown that was already paused or canceled is left alone, so coming back does not
        // resume it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();


    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the close dialog instead of finishing the activity.
        DialogCerrarRutina dialogCerrarRutina = new M9.
                DialogCerrarRutina(M9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the close dialog. The close and continue buttons only
     * dismiss it, while the exit button leaves the routine.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){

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
                    // Close dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){

                    // Opens C5N3E14 before this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), C5N3E14.class);
                    startActivity(intent);


                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when that flag is false, and the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                                //DO NOTHING
                            }}



                    } else {
                        mInterstitialAd.show();
                    }

                    // The timer is flagged to stop, then the dialog is dismissed and the activity
                    // finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Common end of both timers. It clears the bar, whistles if pito is on, and speaks the pausa
     * string followed by ejercicioNext if voz is on. Then it opens P10 and finishes.
     */
    private void onCountdownFinish() {

        // Reset the ProgressBar to 0
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)){

            SoundPool.playWhistle(getApplicationContext());}


        if(sharedPref.getBoolean("voz",true)){

            String siguiente = getResources().getString(R.string.pausa)+ejercicioNext;

            ttsManager.initQueue(siguiente);}


        Intent siguiente = new Intent(this, P10.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called from onCreate only when the monthly flag is false. The request registers DEVICE_ID as
     * a test device, and the listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do something on ad loaded.
            }

            @Override
            public void onAdClosed() {
                // Do something on ad closed.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so these callbacks pass
        // the lifecycle on to it either way.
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
     * Builds a new request each time. It is called once from onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);

    }

}
