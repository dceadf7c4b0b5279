/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated demonstration and
 * counts down 35 seconds on a text label and a progress bar, speaking cues by text-to-speech. When
 * the countdown ends it moves on to the following pause screen. The pause, resume, info and close
 * actions all share the isPaused, isCanceled and timeRemaining fields. Each countdown tick checks
 * these flags and cancels its own timer once either is set, so a new timer started from
 * timeRemaining resumes where the count stopped. A bottom banner ad is shown unless a stored
 * subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise texts, the asset file of the animation and a video id; they are fixed in onCreate
     * and passed on to the detail screen and to speech cues.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag does not stop the timer at once; the next 100 ms tick sees it and
     * cancels that timer, leaving timeRemaining at the last value shown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written on each running tick and read by the resume button to build
     * a fresh timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the screen leaves while counting, so onStart can restart the countdown
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file (mode 0), separate from the default preferences
     * that hold the voice and whistle toggles.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a stored subscription flag by its item id; an id that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * Writes with commit, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = this.getResources().getString(R.string.barra_m1_9);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_9);
        // File name inside the app assets, loaded below as raw bytes for the animated image view.
        ejercicioGif = "barra_m1_9.gif";
        ejercicioVideo = "aQBhCmanBe8";
        ejercicioNext = this.getResources().getString(R.string.barra_m1_10);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_01);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loading the gif
        try {
            // The whole asset is read into memory and handed to the view at once; if opening or
            // reading throws IOException, the exception is ignored and the screen runs without
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies captured by the info click listener for the extras of the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Marks the countdown paused so its next tick cancels it; the user resumes with
                // the continue button.
                isPaused = true;
                Intent actIntent= new Intent(MainActivity12.this,DetailActCls.class);
                actIntent.putExtra("titulo",titu);
                actIntent.putExtra("desc",des);
                actIntent.putExtra("gif",g);
                actIntent.putExtra("video",v);
                MainActivity12.this.startActivity(actIntent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) toggles, both treated
        // as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds: 35 here, giving a 35000 ms countdown and a progress divisor
        // of 350.
        duration = Integer.parseInt("35");

        ImageView infogiantset = (ImageView) findViewById(R.id.buttonInfoClases);
        infogiantset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called; the info dialog is not kept or used afterwards
                // here.
                DialogInfoGiantSet alert = new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));
        // Only the monthly flag decides the banner: when it is false the ad is loaded whatever the
        // biyearly and yearly flags hold, and when it is true the banner is hidden and the nested
        // checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes by replacing the timer rather than restarting the old one, since a
                // paused timer has already cancelled itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long time = timeRemaining;
                // Cancels any timer still running so that two timers never tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Converts the time left into a share of the full duration: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int i = (int) (millisUntilFinished/ (duration *10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String init = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(init);
                }
            }
        });


        ImageView pausa =(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String es = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(es);
                }
                // Pausing only sets the flag; the running timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer stops before this screen is finished and the
                // previous pause screen opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pau_sn = getResources().getString(R.string.pausa);
                    String ejercicio_sn = ejercicioName;
                    // Speaks the pause text followed directly by the current exercise name, with
                    // no separator added.
                    ttsManager.initQueue(pau_sn+ejercicio_sn);
                }
                Intent ejer = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(ejer);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String pau_sn = getResources().getString(R.string.pausa);
                    String ejercicio_sn = ejercicioNext;
                    ttsManager.initQueue(pau_sn+ejercicio_sn);
                }
                // Skipping forward opens the same screen the countdown reaches when it ends, but
                // without the whistle.
                Intent ejer = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(ejer);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Building the dialog shows it; the countdown is paused while the user chooses.
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains from the opposite side as the value falls
        // toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so speech calls made from ticks or finish have a
        // manager to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown in milliseconds with a tick every 100 ms; this timer's callbacks match
        // the one the continue button builds.
        int ms = duration*1000;
        countDownTimer = new CountDownTimer(ms,100){
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(""+millisUntilFinished/1000);
                    int i = (int) (millisUntilFinished/ (duration *10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting Gif Animation
        gifImageView.startAnimation();
        // resumeOnStart is false when the screen is first started, so only a return after onStop
        // triggers the resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener so that resuming always goes through one path,
            // which restarts the timer from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused stays paused
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pause Gif Animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key opens the exit dialog instead of leaving the
        // screen.
        DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches zero: it clears the bar, plays the whistle and speech cues
     * if enabled, then replaces this screen with the next pause screen without a transition
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String pau_sn = getResources().getString(R.string.pausa);
            String ejercicio_sn = ejercicioNext;
            ttsManager.initQueue(pau_sn+ejercicio_sn);
        }
        Intent ejer = new Intent(this, Pause_13.class);
        startActivity(ejer);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds and shows the exit confirmation from its constructor; it uses the outer activity's
     * flags and finishes the activity when the user quits.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key dismisses it, leaving the countdown
            // paused as the caller set it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button abandonar =(Button) dialog.findViewById(R.id.buttonSalir);
            Button cancelar =(Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            abandonar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer on its next tick before opening the workout list.
                    isCanceled = true;
                    Intent mainIntent= new Intent(getApplicationContext(), Clase8ActivityEntreno6.class);
                    startActivity(mainIntent);
                    dialog.dismiss();
                    // Finishing removes this exercise screen so back from the workout list does
                    // not return to it.
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the continue
            // button is pressed.
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the banner once, with the request marked for the device id in DEVICE_ID; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate, which runs before any resume, pause or destroy call,
        // so these null checks only guard the lifecycle forwarding.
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
        // Releases the ad view with the activity; the countdown is not cancelled here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
