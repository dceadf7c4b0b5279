/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and looping GIF,
 * counts down 35 seconds, gives a whistle and spoken cue at the end, and then moves to the Pause_6
 * screen. The pause, resume and skip buttons steer the countdown through the shared isPaused,
 * isCanceled and timeRemaining fields, which the timers check on every tick. Closing through the
 * close button or the back key goes through a confirm dialog that returns to
 * Clase10ActivityEntreno7. Subscription flags in a private preference file decide whether the
 * bottom banner loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to every AdRequest this screen builds, marking that device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Holds the subscription flags, apart from the default preferences that hold the voice and
     * whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * The exercise fields are set once in onCreate and read by the info, skip and finish paths.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, and also the divisor that scales the remaining milliseconds
     * into progress values.
     */
    private int duration;
    /**
     * Setting this makes a running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the start of a resumed timer; it stays 0 until
     * the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running and cleared by onStart, which then resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Mode 0 opens the file as private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An unsaved key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Key) {
        return getPreferenceObject().getBoolean(Key, false);
    }
    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String Key, boolean newValue) {
        getPreferenceEditObject().putBoolean(Key, newValue).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = this.getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        // Handed to the detail screen as the "video" extra.
        ejercicioVideo = "2kt9o2PNYZ0";
        // Spoken before moving to Pause_6, both on skip-forward and at the end of the countdown.
        ejercicioNext = this.getResources().getString(R.string.barra_m3_15);
        ImageView thumbnail = findViewById(R.id.image);
        thumbnail.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset GIF into memory; if the asset cannot be opened, the exception
            // is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Copied into locals so the info listener can capture them as effectively final values.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoName = ejercicioVideo;

        // Finds the Image Button
        ImageView mainEjer = findViewById(R.id.ejer5);
        mainEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mainEjersicio = findViewById(R.id.info);
        mainEjersicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer is paused before the detail screen opens, so onStop does not arm a
                // resume; the countdown stays stopped on return until resume is pressed.
                gifImageView.stopAnimation(); isPaused = true;
                Intent myIntent = new Intent(MainActivity5.this, DetailActCls.class);
                myIntent.putExtra("titulo",titu);
                myIntent.putExtra("desc",des);
                myIntent.putExtra("gif",gifName);
                myIntent.putExtra("video",videoName);
                MainActivity5.this.startActivity(myIntent);
            }
        });

        // Obtain the shared Preferences object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 35-second countdown, which gives 35000 ms below.
        String value = "35"; duration = Integer.parseInt(value);


        ImageView mainClases = findViewById(R.id.buttonInfoClases);
        mainClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Halts the GIF and countdown while the info dialog is open; only the resume
                // button restarts them.
                gifImageView.stopAnimation(); isPaused = true;

                DialogInfoClase9Entreno3 dialogInfo = new DialogInfoClase9Entreno3(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only
        // repeat that; when the flag is false, an ad is loaded.
        if (getSubscribeItemValueFromPref((SubsActivity.monthlyId))){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView mainResume = findViewById(R.id.continuar);
        mainResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags lets the new timer tick, and cancelling the old one keeps
                // two timers from updating the same views.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last tick's value. For example, paused at 20400 ms, it shows 20
                // and progress 58 (20400 / 350).
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time over duration*10. For example, 35000
                            // / 350 = 100 at the start and 17500 / 350 = 50 halfway, falling to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = MainActivity5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(to_say);
                }

            }
        });

        ImageView mainPause = findViewById(R.id.pausa);
        mainPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag: the running timer cancels itself on its next tick, so
                // timeRemaining keeps that tick's value for resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = MainActivity5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(to_say);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from arming a resume after
                // finish.
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = MainActivity5.this.getResources().getString(R.string.pausa) + MainActivity5.this.ejercicioName;
                    ttsManager.initQueue(to_say);
                }

                // Jumps to Pause_5 with no transition animation, then finishes so back does not
                // return here.
                Intent nextActivity = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(nextActivity);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView nextRight = findViewById(R.id.right);
        nextRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String to_say = MainActivity5.this.getResources().getString(R.string.pausa) + MainActivity5.this.ejercicioNext;
                    ttsManager.initQueue(to_say);
                }
                // Goes to the same Pause_6 screen the countdown reaches when it ends on its own.
                Intent nextActivity = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(nextActivity);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Constructing the dialog builds and shows it, and the countdown is paused behind
                // it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the workout
                // first.
                Intent sharingIntent  = new Intent(Intent.ACTION_SEND);
                sharingIntent .setType("text/plain");
                sharingIntent .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent , "Share with"));
            }
        });
        //Give a view intializing the view of the Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set but before any tick or
        // click can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // int math gives 35 * 1000 = 35000 before widening to long.
        long millis = duration * 1000;
        // Run countdown timer
        countDownTimer = new CountDownTimer(millis,100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The first run starts at once; later runs are new timers made by the resume button.
        countDownTimer.start();
        // AdMob interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A fresh ad is loaded after each close, so another is ready for the next exit.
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
        // The GIF restarts each time the screen becomes visible, paused or not.
        gifImageView.startAnimation();
        // Resumes by simulating a click on the resume button, so it takes the same restart path as
        // the user would.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is suspended; a user pause or an exit in progress is left as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of finishing, and pauses the countdown while it is
        // shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation(); isPaused = true;
    }
    /**
     * All work happens in the constructor: it builds, wires and shows the dialog, and the instance
     * itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancel or dismissal leaves the countdown paused; only the resume button restarts
            // it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);
            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leave the routine and show an interstitial to non-subscribers
            Salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns to the routine screen, then finishes this one below.
                    MainActivity5.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                    // The interstitial shows only when the monthly flag is false; when it is true,
                    // nothing else happens here.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left, so the coming onStop does not arm an automatic
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // if button is clicked, close the custom dialog
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only closes the dialog, and the workout stays paused until resume
                    // is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Called when a timer reaches zero without being cancelled. It empties the bar, plays the
     * whistle and voice cues as set, and moves on to Pause_6.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle setting "pito" defaults to on when it was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String to_say = MainActivity5.this.getResources().getString(R.string.pausa) + MainActivity5.this.ejercicioNext;
            ttsManager.initQueue(to_say);
        }

        Intent nextActivity = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(nextActivity);
        MainActivity5.this.overridePendingTransition(0, 0);
        MainActivity5.this.finish();

    }

    /**
     * Used only for non-subscribers; the banner gets its ad request here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards lifecycle events to the banner; the null check guards calls made before the
        // banner is found.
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
     * Called once at creation and again after each interstitial closes, so every show can use a
     * newly requested ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
