/*
 * Runs one timed exercise of a superset workout. It shows the exercise GIF from assets and counts
 * down 35 seconds with a timer text and a progress bar. Voice prompts play when the "voz"
 * preference is on, and the screen hands over to a pause screen before or after this exercise. The
 * timer callbacks and the button handlers share the isPaused, isCanceled and timeRemaining fields.
 * Pausing only sets a flag, which the running timer checks on its next tick. Resuming builds a new
 * timer from the saved remaining time. Banner and interstitial ads are used only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;


public class MainActivity9 extends AppCompatActivity {
    /**
     * Length of this exercise in seconds; set in onCreate and used both for the initial timer
     * length and for scaling the progress bar.
     */
    private int duration;


    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Read by every timer tick; when true the tick cancels its own timer, so a pause takes effect
     * within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it makes the next tick cancel the timer,
     * and unlike isPaused it is cleared only by the continue button.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; the continue button restarts
     * from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it automatically instead
     * of leaving the exercise paused.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Default shared preferences holding the "voz" (speech) and "pito" (whistle) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Separate preference file holding the subscription flags; mode 0 makes it private to the app.
     */
    public static final String PREF_FILE ="MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item never saved, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously on the calling thread; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Fixed content for this screen: name, description, asset GIF file, video id and the name
        // of the next exercise announced by voice.
        ejercicioName=getResources().getString(R.string.man_m6_8);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif="man_m6_8.gif";
        ejercicioVideo="YarHC7Evw_U";
        ejercicioNext=getResources().getString(R.string.man_m6_5);

        ImageView imgExercise = findViewById(R.id.image);
        imgExercise.setImageResource(R.drawable.clases_b_07);

        TextView tituloEjerClase=findViewById(R.id.titulo);
        tituloEjerClase.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened the exception is swallowed and the GIF area stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejercicio9 = findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_tool_8);

        // Final copies let the anonymous listener below capture the values.
        final String titleText= ejercicioName;
        final String descText= ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;

        LinearLayout info= findViewById(R.id.info);
        // Opens the detail screen and sets isPaused, so the timer stops on its next tick. onStop
        // then sees a paused timer and does not arm auto-resume, which means the user must press
        // continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

            Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
            intent.putExtra("titulo", titleText);
            intent.putExtra("desc", descText);
            intent.putExtra("gif", gifName);
            intent.putExtra("video", videoId);

            startActivity(intent);
            }
        });

        // for sound control
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35 × 1000 = 35000 ms.
        duration=Integer.parseInt("35");

        ImageView info_2= findViewById(R.id.buttonInfoClases);
        info_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity9.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner ends up hidden
        // whatever the nested checks find; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {


            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still alive, so that two timers cannot tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time; if no tick has run yet, timeRemaining is
                // 0 and the timer finishes at once, moving on to the next exercise.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update UI here
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time against the full length. With duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // update the timeRemaining, so if you pause the timer, you can retrieve the value here
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Stops this timer from inside its own tick once a pause or cancel
                            // flag is seen; timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // on countdown timer finish
                        onCountdownFinish();
                    }

                }.start();


                // Announces the resume only when speech is enabled; the same check guards each
                // spoken prompt in this screen.
                if (sharedPref.getBoolean("voz",true)) {
                    //text to speech item continue btn
                    String aText = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(aText);}

            }});


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    //text to speech item pause btn
                    String aText = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(aText);}

                // The timer is not cancelled here; it cancels itself on its next tick when it sees
                // this flag.
                isPaused=true;

            }});


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick that still runs cancels instead
                // of updating views of a finishing activity.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    //text to speech item previous btn
                    String aText = getResources().getString(R.string.pausa);
                    String bText =ejercicioName;
                    ttsManager.initQueue(aText+bText);}
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closing this screen after starting the pause screen keeps only one exercise
                // screen on the back stack; the zero transitions make the switch instant.
                finish();
            }});


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    //text to speech item next btn
                    String aText = getResources().getString(R.string.pausa);
                    String bText =ejercicioNext;
                    ttsManager.initQueue(aText+bText);}
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }});

        ImageView close= findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local still opens
                // it.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String bodytext = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodytext);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Progress Bar

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it drains in the opposite direction as progress
        // falls toward 0.
        progressBar.setRotation(180.0f);

        // The bar, the timer text and the speech manager are assigned before the first timer
        // starts, because its ticks and finish callback use them.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilSeconds = duration * 1000;

        // First run of the countdown, ticking every 100 ms; it follows the same tick and finish
        // rules as the timer built by the continue button.
        countDownTimer = new CountDownTimer(timeInMilSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update UI here
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // update the timeRemaining, so if you pause the timer, you can retrieve the value here
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // on countdown timer finish
                onCountdownFinish();

            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, the next one is requested, so one is usually ready
        // for the exit dialog.
        mInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();

            }

        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clicking the continue button programmatically reuses its restart logic, including the
        // spoken resume prompt when speech is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for auto-resume; an exercise already paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back press asks before leaving the routine and pauses the GIF and timer
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Confirmation dialog for leaving the routine; its constructor builds, wires and shows the
     * dialog in one step.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it. Like the close and continue
            // buttons, this leaves the exercise paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout overview screen and then finishes this one.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno18.class);
                    startActivity(intent);
                    // As in onCreate, the interstitial is shown only when the monthly flag is
                    // false; with the flag true nothing is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
                                //premium here
                            }

                        }
                    }else {
                                //ads
                                mInterstitialAd.show();
                            }

                    // Marks the timer as cancelled so any tick left before finish stops it.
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
     * Runs when the countdown reaches zero. It clears the bar, plays the whistle if "pito" is on
     * and announces the next exercise if "voz" is on. It then replaces this screen with the pause
     * screen that follows, as the right button does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            //text to speech item next exercise
            String aText = getResources().getString(R.string.pausa);
            String bText =ejercicioNext;
            ttsManager.initQueue(aText+bText);  }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
    }
    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner may be unset only if onCreate did not reach its lookup; otherwise it exists
        // even when hidden, so pause, resume and destroy also run for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device before building.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Loads a fresh interstitial; it is called once in onCreate and again after each
        // interstitial is closed.
        mInterstitialAd.loadAd(request);
    }

}
