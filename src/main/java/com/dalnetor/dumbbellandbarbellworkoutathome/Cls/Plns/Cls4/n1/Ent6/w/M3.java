/*
 * Runs one timed exercise screen of a workout: it shows the exercise name, an animated GIF from
 * assets and a 40-second countdown with a vertical progress bar and spoken cues, then opens the
 * next screen when time runs out. Play, pause, skip, info, share and close controls share the
 * isPaused and isCanceled flags, which the running timer checks on each tick before cancelling
 * itself. timeRemaining keeps the last tick's value, so play can build a new timer from it. onStop
 * and onStart pause and resume through resumeOnStart. Banner and interstitial ads are shown only
 * when none of three subscription flags in a private preferences file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file holding the subscription flags, separate from the
     * default preferences read for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;

    //Define boolean variables to be used to control Timer
    private boolean isPaused = false;
    /**
     * Either flag makes the next tick cancel the timer; isCanceled marks a final stop, so onStop
     * does not arrange a resume for it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; play builds its new timer from this
     * value, which stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only what the stop
     * interrupted.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext;

    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String PRE_KEY){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PRE_KEY, false);
    }

    public void saveSubscribeItemValueToPref(String PRE_KEY,boolean isSubscribed){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning.
        editor.putBoolean(PRE_KEY, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While the info dialog is open both animation and countdown stop; the timer
                // cancels itself on its next tick and play resumes it.
                gifImageView.stopAnimation();//STOP gifImageView
                isPaused = true;//STOP Timer
                DialogInfoClases4Nivel1Entreno6 infoClases = new DialogInfoClases4Nivel1Entreno6(M3.this);

            }
        });
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        //Video_Youtube
        ejercicioVideo = "P4JLDGwpY1w";

        // Name of the following exercise, spoken when skipping forward or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z01);

        // Final copies so the info listener below can hand them to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView tituloClase = findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; on an IOException the view stays empty and
            // setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        //background_ejercicio sub_title
        ImageView ejercicio = findViewById(R.id.ejer3);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        //Info Clase
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();//STOP gifImageView
                isPaused = true;//STOP Timer
                // The detail screen receives name, description, GIF asset name and video id under
                // the titulo, desc, gif and video keys.
                Intent infoClases = new Intent(M3.this, DetailActCls.class);
                infoClases.putExtra("titulo", titu);
                infoClases.putExtra("desc", des);
                infoClases.putExtra("gif", g);
                infoClases.putExtra("video", v);
                startActivity(infoClases);
            }
        });

        //Shared preferences to retrieve timer value
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the first timer runs 40000 ms; the default preferences above
        // supply only the voice and whistle switches.
        duration = Integer.parseInt("40");
        //Setup Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Hide the banner for subscribers
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is
            // requested only when all three are false.
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else
            {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    setUpBottomBanner();
                }
            }
        }

        //Play Icon
        ImageView playIcon = (ImageView) findViewById(R.id.continuar);
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                //setting boolean values to continue Timer
                isPaused = false;
                isCanceled = false;
                // Resume the timer from the remaining time
                if (countDownTimer != null) {
                    // Cancels the earlier timer so two timers never tick into the same views at
                    // once.
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining with the same 100 ms tick, e.g. a pause at
                // 23400 ms resumes counting from 23400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused&&!isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Long integer division: with duration 40 the divisor is 400, so 40000
                            // ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            float ss = (millisUntilFinished/(duration*10));
                            progressBar.setProgress((int)ss);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // Stopping from inside the tick is how pause and cancel take effect,
                            // at most one tick interval after the flag is set.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voz switch defaults to true, so cues are spoken unless the user turned them
                // off.
                if(sharedPref.getBoolean("voz",true)){
                    String txtS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtS);
                }
            }
        });

        //Pause Icon
        ImageView pauseIcon = (ImageView) findViewById(R.id.pausa);
        pauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//STOP gifImageView
                if(sharedPref.getBoolean("voz",true)){
                    String txtS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtS);
                }
                // The timer is not cancelled here; it stops on its next tick when it sees this
                // flag, and timeRemaining keeps the previous tick's value.
                isPaused = true;
            }
        });

        //Skip BACK
        ImageView btn_back = (ImageView) findViewById(R.id.left);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;//STOP Timer
                // Setting isCanceled too means onStop, run after finish, does not set
                // resumeOnStart.
                isCanceled = true;//STOP Timer
                if(sharedPref.getBoolean("voz",true)){
                    String txtS2 = getResources().getString(R.string.pausa);
                    String txtS = ejercicioName;
                    ttsManager.initQueue(txtS2 + txtS);
                }
                // Opens the previous step's screen; the zero transition makes the swap instant and
                // finish keeps this screen off the back stack.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Skip NEXT
        ImageView btn_next = (ImageView) findViewById(R.id.right);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;//STOP Timer
                isCanceled = true;//STOP Timer
                if(sharedPref.getBoolean("voz",true)){
                    String txtS2 = getResources().getString(R.string.pausa);
                    String txtS = ejercicioNext;
                    ttsManager.initQueue(txtS2 + txtS);
                }
                // Same target that onCountdownFinish opens when time runs out.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close Activity
        ImageView ImageView = (ImageView) findViewById(R.id.buttonClose);
        ImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the helper builds and shows the exit dialog; the timer stays paused
                // until play is pressed.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();//STOP gifImageView
                isPaused = true;//STOP Timer
            }
        });

        //Share Activity
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();//STOP gifImageView
                isPaused = true;//STOP Timer
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Progress Bar Vertical
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // None of the listeners above can run before onCreate returns, so creating the TTS manager
        // after them still precedes any use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 40000 ms with a 100 ms tick, using the same tick logic as the play handler's
        // timer.
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused&&!isCanceled){
                    //Convert milliseconds into seconds
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    float ss = (millisUntilFinished/(duration*10));
                    progressBar.setProgress((int)ss);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Prepare the Interstitial Ad Behavior
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a fresh ad is ready for the next show.
                requestNewInterstitial();
            }
        });
        //Load Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, so resuming follows the same path: a new timer
            // from timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded for resume; one already paused or cancelled is left as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, since the screen is going away.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the exercise while the user
        // decides.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();//STOP gifImageView
        isPaused = true;//STOP Timer
    }

    //Cerrar Rutina Dialog Activity
    private class DialogCerrarRutina {
        /**
         * Builds, wires and shows the dialog inside the constructor, so creating an instance is
         * all a caller does.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogInfoC4n1e6 = new Dialog(context);
            dialogInfoC4n1e6.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses it like the close icon; the timer
            // stays paused either way.
            dialogInfoC4n1e6.setCancelable(true);
            dialogInfoC4n1e6.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogInfoC4n1e6.setContentView(R.layout.dialog_cerrar_rutina);
            //Variables ---------------------------------------
            ImageView buttonCerrar = (ImageView) dialogInfoC4n1e6.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogInfoC4n1e6.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogInfoC4n1e6.findViewById(R.id.buttonContinuar);

            //Dialog Close
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the timer paused; play resumes it.
                    dialogInfoC4n1e6.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity finishes this activity and those below it in the task sharing
                    // its affinity, then the C4N1E6 screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));

                    //Show the interstitial only to users without a subscription
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }
                    else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        }
                        else
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                            else{
                                // Shown only when all three subscription flags are false, the same
                                // rule that decides the banner.
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Marks the timer as finished for good, so its next tick cancels it and onStop
                    // does not set resumeOnStart.
                    isCanceled = true;//STOP Timer
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without resuming; the countdown continues only after play
                    // is pressed.
                    dialogInfoC4n1e6.dismiss();
                }
            });
            dialogInfoC4n1e6.show();
        }


    }

    /**
     * Called when the timer reaches 0: resets the ProgressBar,
     * plays the whistle, announces the next exercise and
     * goes to the next exercise.
     */
    private void onCountdownFinish(){
        // Set the progress to 0.
        progressBar.setProgress(0);
        // Play a sound (whistle).
        if(sharedPref.getBoolean("pito",true)){
            // The pito switch defaults to true, so the whistle plays unless the user turned it
            // off.
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)){
            String txtS = getResources().getString(R.string.pausa);
            String txtS2 = ejercicioNext;
            // Speaks the pause phrase followed by the next exercise name as one queued utterance.
            ttsManager.initQueue(txtS+txtS2);
        }
        // Same target as skip next, so a finished countdown and a skip reach the same screen.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Method that loads the Banner Ads in the bottom of the activity,
     * registering the test device.
     */
    private void setUpBottomBanner(){
        //Request Banner Ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Requested only from onCreate when no subscription flag is set, so subscribers never load
        // a banner.
        mBottomBanner.loadAd(adRequest);
        //Set Banner Ad Listener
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
        if (mBottomBanner != null) {
            // The banner view follows the activity's lifecycle here and in onPause and onDestroy;
            // the null check covers a layout without the view.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Loads a new Interstitial Ad request, registering the test device.
     */
    private void requestNewInterstitial() {
        //Request Interstitial Ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        // Called once from onCreate and again after each interstitial close, so a new ad is
        // requested for the next show.
        mInterstitialAd.loadAd(adRequest);
    }
}
