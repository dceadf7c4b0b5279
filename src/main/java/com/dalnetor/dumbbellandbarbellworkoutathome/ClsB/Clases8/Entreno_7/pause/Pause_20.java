/*
 * Runs a ten-second rest countdown shown before an exercise, with a looping GIF of that exercise,
 * a timer text, a progress bar and buttons for pause, continue, skip back or forward, info, share
 * and quit. onCreate loads the exercise strings and GIF, shows the ad banner only when no stored
 * subscription flag is set, and starts a CountDownTimer. Each tick updates the text and bar.
 * Finishing plays a whistle and speech per the "pito" and "voz" preferences and then opens
 * MainActivity20. Handlers pause by setting isPaused or isCanceled, and the next tick cancels the
 * timer; Continue builds a fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to
 * pause and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; the sound and voice
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the timers also use it to scale the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * isPaused stops the countdown on its next tick; isCanceled also stops it and marks that the
     * user is leaving the screen, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled =false;
    /**
     * Milliseconds left at the last tick that ran; Continue restarts from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Editor Object of Shared Preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an id that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsId, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subsId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subsId, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name=getResources().getString(R.string.man_m2_6);
        ejercicioName=getResources().getString(R.string.man_m2_8);
        ejercicioDesc =getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif="man_m2_8.gif";
        ejercicioVideo="UsZvVJwWlQw";
        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView; if the asset cannot be opened, the
        // exception is swallowed and the screen runs without animation.
        try {
            byte[] array = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(array);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer20=findViewById(R.id.ejer20);
        ejer20.setImageResource(R.drawable.ic_ejercicios);
        ejer20.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView fondo=findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_02);
        // Final copies so the anonymous click listener can capture them.
        final String titu1=ejercicioName;
        final String des1=ejercicioDesc;
        final String g1=ejercicioGif;
        final String v1=ejercicioVideo;
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop sees isPaused already set
                // and does not schedule a resume, so the user must press Continue after returning.
                isPaused = true;
                Intent i = new Intent(Pause_20.this, DetailActCls.class);
                i.putExtra("titulo",titu1);
                i.putExtra("desc",des1);
                i.putExtra("gif",g1);
                i.putExtra("video",v1);
                startActivity(i);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Only these three subscription ids hide the banner; otherwise an ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        TextView namex = findViewById(R.id.textPausa);
        namex.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 10, so the first timer runs for 10 * 1000 = 10000 ms with 100 ms ticks.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it shrinks from the opposite end as
        // the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Start duration count down timer
        long millisInFuture = duration * 1000;
        /**DIALOG INFO*/
        ImageView info_;
        info_ = findViewById(R.id.buttonInfoClases);
        info_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_20.this);
            }
        });
        //create an object : countdowntimer
        countDownTimer = new CountDownTimer(millisInFuture,100) {
            // The timer keeps ticking until a tick sees isPaused or isCanceled and cancels itself,
            // so a pause takes effect within one 100 ms interval.
            @Override
            public void onTick(long l) {
                //This method will be called every interval
                if(!(isPaused || isCanceled)) {
                    //update the textview with current timer status
                    textView.setText(String.valueOf(l / 1000));
                    //calculate percentage and set the progress to progressBar
                    int progress = (int) (l / (duration * 10));
                    // With duration 10 this is l / 100, so 10000 ms shows 100, 5000 ms shows 50
                    // and 0 ms shows 0; the text shows l / 1000 with truncation, so 9950 ms reads
                    // "9".
                    progressBar.setProgress(progress);
                    // Saved only on ticks that ran, so after a pause this holds the last time
                    // shown.
                    timeRemaining=l;
                }else{
                    //pause the timer
                    cancel();

                }
            }

            @Override
            public void onFinish() {
                //Called when countdown is completed
                // play sound by checking its present status in shared preference
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // to know text to speech status
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(exerciseName);
                }
                // Empties the bar, because the last tick may have left it above zero.
                progressBar.setProgress(0);
                // open workout activity
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // Back from the workout does not return here.
                finishAffinity();
            }
        };
        // Starts immediately in onCreate, so the countdown begins as soon as the screen opens.
        countDownTimer.start();

        // cancel button
        ImageView CancelPause= (ImageView) findViewById(R.id.buttonClose);
        CancelPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quit dialog opens and the countdown pauses; dismissing the dialog leaves it
                // paused until Continue.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // share
        ImageView shareB = (ImageView) findViewById(R.id.buttonShare);
        shareB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();

                // Opens a share chooser with a plain-text store link; the countdown pauses first.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // continue button
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase when voice is enabled.
                    String exerciseName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exerciseName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingm= timeRemaining;

                // Cancels the old timer before replacing it, so two timers never update the same
                // views or both open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time, e.g. 4000 ms, and keeps the
                // same scale, so the bar resumes at 4000 / 100 = 40.
                countDownTimer = new CountDownTimer(timeRemainingm, 100) {
                    @Override
                    public void onTick(long l) {
                        //This method will be called every interval
                        if(!(isPaused || isCanceled)) {
                            //update the textview with current timer status
                            textView.setText(String.valueOf(l / 1000));
                            //calculate percentage and set the progress to progressBar
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=l;
                        }else{
                            //pause the timer
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        //Called when countdown is completed
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exerciseName=ejercicioName;
                            ttsManager.initQueue(exerciseName);
                        }

                        progressBar.setProgress(0);
                        // open workout activity
                        Intent i=new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        // Same finish path as the first timer: the bar is cleared, the workout
                        // opens and the task below is closed.
                        finishAffinity();
                    }
                }.start();
            }
        });
        // onclick for pause button
        final ImageView pausa =(ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick, and timeRemaining keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exerciseName);
                }
            }
        });
        ImageView izquierda= findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this screen leaves.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = ejercicio0Name;
                    ttsManager.initQueue(exerciseName);
                }
                // Goes back to the previous exercise's workout screen, announcing its name; plain
                // finish() leaves the activities below in place.
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView derecha= findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens this exercise's workout screen at once, without the
                // whistle.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(exerciseName);
                }
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /////////////DIALOG
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // A plain titled-less dialog with a transparent window, so only the custom layout
            // shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before leaving so onStop does not schedule a resume, then
                    // the routine's list screen is opened.
                    isCanceled =true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno7.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses only; the countdown stays paused until Continue is pressed.
                    dialog.dismiss();
                }

            });


            dialog.show();

        }

    }
    // start anim onStart
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue handler, so the resume phrase is spoken and a new timer
            // is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // stop anim onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly, since the tick-based cancel would otherwise wait for the next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // onBackpressed
    @Override
    public void onBackPressed() {
        // Back opens the quit dialog instead of leaving, and pauses the countdown like the close
        // button.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device; the listener callbacks below do
        // nothing.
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
        // The banner view is fetched in onCreate, but setUpBottomBanner is only called when no
        // subscription flag is set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
