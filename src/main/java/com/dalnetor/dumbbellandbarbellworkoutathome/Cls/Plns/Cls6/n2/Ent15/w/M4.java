/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF and
 * title, counts down a fixed 40 seconds with a text readout and progress bar, and then moves on to
 * P5. A shared pair of flags, isPaused and isCanceled, is set by the buttons and lifecycle
 * callbacks; each running CountDownTimer checks them on every tick and cancels itself once either
 * is true. Resuming builds a fresh timer from timeRemaining, the last value a tick recorded.
 * Spoken cues and the finishing whistle depend on the default preferences, while a separate
 * preference file of subscription flags decides whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.Clase6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.DialogInfoClases6Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Default shared preferences; they hold the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Pause and cancel flags read by every timer tick; setting either one stops the running timer
     * on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left at the last unpaused tick; the continue button and onStart restart the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription preference file in private mode, which is kept apart from the default
     * preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get boolean value from SharedPreferences at key.If key not found, return false
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save boolean value to SharedPreferences at key
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Registered as a test device on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioDesc;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the class info dialog pauses the countdown but does not set
                // resumeOnStart, so the user must press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno15 dialogInfoClases = new DialogInfoClases6Nivel2Entreno15(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        // GIF file name inside the app's assets, used both for the inline animation and as the
        // "gif" extra for the detail screen.
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        ejercicioNext = getResources().getString(R.string.z28);

        ImageView ejer1 = (ImageView)findViewById(R.id.image);
        ejer1.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset can't be opened,
            // the exception is swallowed and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //info
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView)findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF and video id as extras; the timer
        // is paused first, and because onStop then sees isPaused, it won't resume on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M4.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M4.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it sets the timer length and the divisor that turns
        // milliseconds into progress.
        String ex4 = "40";

        duration = Integer.parseInt(ex4);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long; 40 * 1000 gives 40000 ms.
        long durationInMilliseconds = duration * 1000;

        // Start initial countdown
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // Timer is paused or canceled, cancel the countdown
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Runs only when the timer reaches zero without being cancelled by a paused or
                // cancelled tick.
                onCountdownFinish();
            }
        }.start();

        ImageView mButton = (ImageView) findViewById(R.id.continuar);

        // Clears both flags before starting the new timer so its first tick isn't cancelled at
        // once. Any old timer is cancelled so two timers never tick together.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue button clicked
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start countdown with updated timeRemaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining instead of the full duration, so a pause at 23400 ms
                // resumes at 23400 ms. The progress formula still divides by the full duration, so
                // the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Timer is paused or canceled, cancel the countdown
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless the "voz" preference was set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(itemToSpeak);
                }
            }
        });

        ImageView mButton2 = (ImageView) findViewById(R.id.pausa);

        // Sets isPaused only; the running timer cancels itself on its next tick and keeps the last
        // timeRemaining it saw.
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause button clicked
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(itemToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView mButton3 = (ImageView) findViewById(R.id.left);

        // Goes back to the previous exercise screen P4. isCanceled makes any pending tick cancel
        // the timer, and finish removes this screen so it isn't left on the back stack.
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak =  getResources().getString(R.string.pausa);
                    String itemToSpeak1 =  ejercicioName;
                    ttsManager.initQueue(itemToSpeak + itemToSpeak1);
                }
                Intent myIntent = new Intent(M4.this,P4.class);
                M4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mButton4 = (ImageView) findViewById(R.id.right);

        // Skips ahead to P5, the same screen the countdown reaches on finishing; the announcement
        // names the next exercise.
        mButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String itemToSpeak =  getResources().getString(R.string.pausa);
                    String itemToSpeak1 =  ejercicioNext;
                    ttsManager.initQueue(itemToSpeak + itemToSpeak1);
                }
                Intent myIntent = new Intent(M4.this,P5.class);
                M4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mButton6 = (ImageView) findViewById(R.id.buttonClose);
        // Shows the quit confirmation and pauses, just as the back button does.
        mButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mButton7 = (ImageView) findViewById(R.id.buttonShare);
        mButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share intent through the system chooser, pausing the
                // countdown first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

    }

    @Override
    protected void onStart() {
        // Also runs after onCreate on first launch, when resumeOnStart is still false, so only a
        // stop that interrupted a running countdown triggers the automatic resume.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume spoken cue and the timer restart
            // from timeRemaining follow the same path as a manual tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; one already paused
        // by the user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

@Override
public void onBackPressed() {
    new DialogCerrarRutina(M4.this);
    gifImageView.stopAnimation();
    isPaused = true;
}

    /**
     * Builds and shows the quit confirmation dialog as a side effect of its constructor; instances
     * are not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside dismisses the dialog; like the close and continue buttons, that
            // leaves the countdown paused until continue is pressed on the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the run cancelled, closes this task's activities with finishAffinity,
                    // then opens the plan's overview screen from the application context.
                    isCanceled = true;
                    finishAffinity();
                    Intent myIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno15.class);
                    startActivity(myIntent);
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
     * Clears the bar, plays the whistle when "pito" is on, announces the next exercise when "voz"
     * is on, then replaces this screen with P5 without a transition animation.
     */
    private void onCountdownFinish() {
            progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String itemToSpeak =  getResources().getString(R.string.pausa);;
                String itemToSpeak1 =  ejercicioNext;
                ttsManager.initQueue(itemToSpeak + itemToSpeak1);
            }
            Intent myIntent = new Intent(this, P5.class);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
            finish();

    }

    private void setUpBottomBanner() {
        // Builds a request with the test device registered and loads it into the bottom banner;
        // the listener callbacks are empty.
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
        // The banner's pause, resume and destroy calls follow this activity's lifecycle; the null
        // checks cover the banner field not being set.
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

}
