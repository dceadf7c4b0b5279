/*
 * Runs one timed exercise screen of a workout sequence. It shows a title and an animated GIF read
 * from assets, and counts down 35 seconds with a seconds readout and a progress bar. When the
 * count ends, or the right arrow is pressed, it moves on to Pause_12; the left arrow goes to
 * Pause_11 instead. Each countdown tick reads the shared isPaused and isCanceled flags and cancels
 * its own timer when either is set, so pausing is just setting a flag. Resuming builds a new timer
 * from timeRemaining, and onStop/onStart pass a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Set once in onCreate; ejercicioNext holds the same string resource as ejercicioName and is
     * the name spoken when moving on toward Pause_12.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,  ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds; both the timer length (1000 * duration ms) and the
     * progress scale (ms / (10 * duration)) depend on it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Read by every tick of whichever timer is running; setting it makes the next tick, at most
     * about 100 ms later, cancel that timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen so the timer stays stopped; the continue button clears it along
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a tick, used as the length of the timer the continue
     * button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    // Subscription
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a device with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously on the calling thread; its success result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the screen fixed to portrait, turning the device does not recreate the activity,
        // which would run onCreate again and restart the countdown at the full 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m7_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_9);
        ejercicioGif = "barra_m7_9.gif";
        ejercicioVideo = "CpQdOYwppbw";
        ejercicioNext = getResources().getString(R.string.barra_m7_9);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; on IOException the
        // view stays without an animation and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonScan = findViewById(R.id.info);
        // Opening the details pauses the countdown by flag; because isPaused is already true when
        // onStop runs, resumeOnStart stays false and the user must press continue on return.
        buttonScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity11.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                MainActivity11.this.startActivity(myIntent);
            }
        });

        // Initialize Preference manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Get time
        duration = Integer.parseInt("35");

        ImageView weider = findViewById(R.id.buttonInfoClases);
        weider.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity11.this);
            }
        });

        // Add Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner's state depends only on the monthly flag: when it is true the banner is
        // hidden, otherwise an ad is requested for it.
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue restarts the animation, clears both flags and replaces any existing
                // timer with one of length timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and writing the
                    // readout at once.
                    countDownTimer.cancel();
                }
                // Example: paused with 20400 ms left, the new timer runs 20.4 s and its first
                // readout shows 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if( isPaused || isCanceled )
                        {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of time left: with duration 35, 35000 ms gives 35000 / 350 =
                            // 100 and 17500 ms gives 50.
                            int progress = ((int) (millisUntilFinished / (10 * duration)));
                            progressBar.setProgress(progress);
                            // Stored on each tick so a later pause or stop can resume from here.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The "voz" preference defaults to true, so the cue is spoken unless the user
                // turned it off.
                if(sharedPref.getBoolean("voz",true) == true) {
                    CharSequence next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next.toString());
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true) == true) {
                    CharSequence back = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(back.toString());
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at that tick's last stored value.
                isPaused = true;
            }
        });

        ImageView left_arrow = findViewById(R.id.left);
        left_arrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the running timer before the screen is replaced.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true) == true) {
                    CharSequence back = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(back.toString());
                }
                Intent intentMain = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intentMain);
                // Passing 0, 0 removes the transition animation between the two screens.
                MainActivity11.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right_arrow = findViewById(R.id.right);
        right_arrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true) == true) {
                    CharSequence back = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(back.toString());
                }
                // Same destination as a finished countdown.
                Intent intentMain = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intentMain);
                MainActivity11.this.overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only pauses; dismissing it leaves the countdown stopped until
                // continue is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);

        //make rotate 180 degree
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The speech manager is created during onCreate, before any click listener can call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms.
        long millisInFuture = 1000 * duration;

        // The first countdown starts as soon as the screen is created and ticks every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if( isPaused || isCanceled )
                {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = ((int) (millisUntilFinished / (10 * duration)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // Initialize Interstitial Ad
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Pressing continue in code reuses its whole path: a fresh timer of length
            // timeRemaining and the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused or a screen being
        // left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so no tick runs while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key does not close the screen; it asks for confirmation and
     * pauses instead.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; as an inner class it reads and
     * sets the activity's flags and ad directly.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it like Continuar, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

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
                    // Leaving starts the routine screen and finishes this one. isCanceled
                    // keeps any timer stopped.
                    MainActivity11.this.startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set after the routine screen is started so any timer still ticking cancels
                    // itself before this activity finishes.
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
     * Shared end path of both timers: reset the bar, play the optional whistle and spoken cue,
     * then move to Pause_12 and finish.
     */
    private void onCountdownFinish() {
        // The last tick can come a little before zero and leave a small value such as 1, so the
        // bar is cleared explicitly.
        progressBar.setProgress(0);
        // Preference setting sound
        if(sharedPref.getBoolean("pito",true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true) == true) {
            CharSequence lastBack = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(lastBack.toString());
        }

        // Move to the next activity
        Intent intentMain = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intentMain);
        MainActivity11.this.overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it resumes, pauses and is destroyed
        // along with the screen.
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

    // Request new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
