/*
 * Runs one timed exercise screen: it shows the exercise's name and animated GIF, counts down 20
 * seconds with a text counter and a progress bar, and on finish moves to P7, while the arrow
 * buttons jump back to P6 or ahead to P7. Pause, resume, the dialogs and the lifecycle callbacks
 * steer the countdown through the shared isPaused and isCanceled flags, which each tick checks
 * before cancelling itself, and through timeRemaining, from which the resume button builds a new
 * timer. Spoken cues and a whistle depend on the default-preference keys "voz" and "pito", and the
 * ad banner depends on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.C5N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.DialogInfoClases5Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Shows whole seconds left, written on each tick that is not paused or cancelled.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the next tick sees it and cancels the timer,
     * so the timer stops within one 100 ms interval instead of at the click.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, exit), so a tick still pending also cancels; the
     * resume button clears it again.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences holding the user's "voz" (speech) and "pito" (whistle) settings,
     * both read with a default of true; distinct from the PREF_FILE store used for subscriptions.
     */
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it also scales the progress value, so changing it changes both
     * the timer length and the bar.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so onStart can restart it by simulating a
     * resume click.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Opens the private PREF_FILE store where subscription flags are kept by item id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode

        return pref.edit();

    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {

        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(prefKey, false);

    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean isSubscribe) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(subscribeItemId, isSubscribe).commit();

    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so the countdown is not rebuilt by a rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the animation and sets isPaused, so the next tick
                // cancels the timer; only the resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno3(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioNext= getResources().getString(R.string.z102);
        ejercicioVideo = "CfPpScpPQVc";

        final ImageView icon = findViewById(R.id.image);
        icon.setImageResource(R.drawable.clases_05);
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;

        // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // cannot be opened the exception is swallowed, the view stays empty and setup continues.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();


        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 =ejercicioGif;
        final String video1=ejercicioVideo;

        final ImageView iconEj6 = findViewById(R.id.ejer6);
        iconEj6.setImageResource(R.drawable.ic_tool_8);

        // start detail clicklistener

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for the detail screen pauses the countdown the same way as the pause
                // button, so it does not keep running while that screen is on top.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo",  titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // end detail clicklistener

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "20";
        // Gives 20 seconds, which becomes 20000 ms for the first timer below.
        duration = Integer.parseInt(durationString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        boolean isMonthlyActive = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly checks
        // only run inside that branch and also hide it. Only when the monthly flag is false is an
        // ad loaded.
        if(isMonthlyActive){

            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlyActive = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if(isBiYearlyActive){
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlyActive = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if(isYearlyActive){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else{

            setUpBottomBanner();

        }

        // resume button

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshots the stored remaining time before the new timer starts updating the
                // field; for example, pausing at 12400 ms restarts a 12400 ms countdown.
                final long timeRemaining = M6.this.timeRemaining;
                // Cancels any previous timer first so two timers never tick against the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0 to 100 scale: with duration 20 the
                            // divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 199 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M6.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the user stored "voz" as false; the same check guards every
                // spoken cue in this screen.
                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(soundText);
                }
            }
        });

        // pause button

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String soundText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(soundText);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        // previous button

        final ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so that a tick still queued cancels the timer
                // rather than updating views of a finishing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the pause cue followed by this exercise's own name when stepping
                    // back.
                    String soundText = getResources().getString(R.string.pausa) + ejercicioName ;
                    ttsManager.initQueue(soundText);

                }

                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Passing 0, 0 switches to the previous screen without an animation, so the step
                // looks like an in-place change.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // forward button

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going forward announces the next exercise's name, the same cue the natural
                    // finish uses.
                    String soundText = getResources().getString(R.string.pausa) + ejercicioNext ;
                    ttsManager.initQueue(soundText);

                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // close button

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it at once; the countdown is paused here and stays
                // paused even if the dialog is dismissed, until the resume button is pressed.
                DialogCerrarRutina cd = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // share button

        final ImageView buttonSahre = findViewById(R.id.buttonShare);
        buttonSahre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown before the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, ("Share with")));

            }
        });

        // progressBar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill runs in the opposite direction as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached, but onCreate finishes before any click is
        // dispatched, so the listeners that speak always see an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 20 seconds times 1000 gives 20000 ms; ticks run every 100 ms.
        final long timeInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows 19 for 19999 ms, so the counter reads one less than
                    // the full duration almost at once.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resuming; one the user had already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a tick, since the activity is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina cd = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer when it runs out: clears the bar, plays the whistle and speaks the
     * next exercise if those settings allow, then replaces this screen with P7.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String soundText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(soundText);
        }
        Intent myIntent = new Intent(M6.this, P7.class);
        M6.this.startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {


        // Builds the ad request with the listed test device, then loads it into the banner; the
        // listener overrides are empty.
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
        // The banner is assigned in onCreate, so these null checks only matter if a lifecycle call
        // reaches here without it.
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

    // custom dialog
    private class DialogCerrarRutina{

        /**
         * Builds and immediately shows a borderless confirmation dialog; the close icon and
         * continue button only dismiss it, leaving the countdown paused.
         */
        private DialogCerrarRutina(Context appCompatActivity) {

            final Dialog dialog = new Dialog(appCompatActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, closes this activity and those below it in
                    // the task, then opens C5N1E3.
                    isCanceled = true;
                    finishAffinity();
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, C5N1E3.class);
                    startActivity(intent);
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();


        }
    }
}
