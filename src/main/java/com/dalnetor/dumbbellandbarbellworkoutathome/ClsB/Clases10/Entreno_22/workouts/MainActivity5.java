/*
 * Runs one timed exercise of a workout: it shows the exercise title and animated GIF, counts down
 * 35 seconds with a progress bar and a seconds label, and then opens the next pause screen. Two
 * flags drive the countdown. Each pausing control sets isPaused or isCanceled, and the running
 * timer cancels itself on its next tick; the continue button starts a fresh timer from the stored
 * timeRemaining. onStop and onStart use resumeOnStart to pause and resume when the screen is left.
 * Spoken cues and the whistle follow the default preferences "voz" and "pito", while ads follow
 * subscription flags kept in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to both ad requests so that this device receives test ads rather than live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate, after the listeners are attached; the listeners use it
     * only when clicked, which happens after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves the exercise; the running timer checks it on
     * each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as abandoned by the side arrows or the exit dialog; only the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running, so that onStart knows
     * to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;




    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads and writes the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";
        // ejercicioNext is the name spoken before the following pause screen opens; here it is
        // read from the same string resource as the title.
        ejercicioNext = getResources().getString(R.string.man_m8_15);




        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);





        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory; if the asset can't be opened or read,
            // the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // These final copies are what the anonymous info listener captures and sends as extras to
        // the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ((ImageView)findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, no automatic resume is
                // scheduled, so on return the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });










        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the timer works in milliseconds and the progress formula divides by duration
        // * 10.
        duration = Integer.parseInt("35");



        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity5.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when that flag is true the
        // banner is hidden whatever the other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }




        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long countdownTime = timeRemaining;
                // Starts a new timer from the stored timeRemaining after cancelling the paused
                // one. Both flags are cleared just before.
                if (countDownTimer != null) {
                    // Cancelling first means that pressing continue while a timer is still running
                    // does not leave two timers updating the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a share of 100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int)((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // A missing "voz" preference counts as enabled, so cues are spoken by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }

            }
        });


        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The spoken cue comes first, and the running timer notices the flag on its next
                // tick, at most 100 ms later.
                isPaused = true;
            }
        });


        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that the timer stops and onStop, which runs as this screen
                // finishes, does not schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The current exercise name is announced here, whereas the right arrow and a
                    // natural finish announce ejercicioNext.
                    ttsManager.initQueue(pausa + ejercicio);
                }


                // The left arrow opens Pause_5, while the right arrow and a natural finish open
                // Pause_6; overridePendingTransition(0, 0) removes the switch animation, and
                // finish drops this screen from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }


                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });











        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears at once, and the flag set below stops the countdown while the
                // user decides.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });



        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it shrinks from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long countdownTime = duration * 1000 ;
        countDownTimer = new CountDownTimer(countdownTime, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel takes effect on the next tick, at most 100 ms later, and the
                // last stored timeRemaining is where a resume picks up.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Ad code
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each interstitial is closed a new one is requested, so a later show has an
                // ad to display.
                requestNewInterstitial();
            }
        });
        // The first load happens here so that an ad may be ready by the time the exit dialog calls
        // show.
        requestNewInterstitial();


    }


    /**
     * The GIF runs only while the activity is visible. A countdown paused by onStop is resumed
     * here.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which starts a new timer from
            // timeRemaining and, if voice is on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; one the user
        // already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }




    @Override
    public void onBackPressed(){
        // Back acts like the close button: it asks for confirmation instead of leaving directly.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }





    /**
     * The constructor builds and shows the exit confirmation dialog; callers just create an
     * instance and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused, because the caller already set
                    // isPaused; the user resumes with the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent map_act;
                    // Leaving the exercise returns to the workout activity and then finishes this
                    // screen.
                    map_act = new Intent(getApplicationContext(), Clase10ActivityEntreno22.class);
                    startActivity(map_act);

                    // The interstitial is only shown when there is no monthly subscription
                    boolean supportWaitM = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false, which is also
                    // the case in which the banner is loaded.
                    if(!supportWaitM){
                        mInterstitialAd.show();
                    }
                    else{
                        boolean supportWaitH = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(supportWaitH){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Marks the countdown as abandoned before the activity finishes, so no further
                    // tick updates the views.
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





    private void onCountdownFinish() {
        // Progress is set to zero explicitly because the last tick can leave a small non-zero
        // value on the bar.
        progressBar.setProgress(0);
        // A missing "pito" preference counts as enabled, so the whistle plays by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);;
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }


        // A natural finish goes to the same Pause_6 screen as the right arrow, after the whistle
        // and spoken cue.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }








    private void setUpBottomBanner() {
        // Each request marks DEVICE_ID as a test device; the listener methods are empty, so load
        // and close events have no effect here.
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
        // Banner lifecycle calls are forwarded to the AdView; the null checks guard the case where
        // onCreate never assigned it.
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
        // A fresh request is built on every call, both for the first load and after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }





}
