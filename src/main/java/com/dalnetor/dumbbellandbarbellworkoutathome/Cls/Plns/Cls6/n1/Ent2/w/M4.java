/*
 * Runs one timed exercise screen of a workout sequence. onCreate loads the exercise's texts and
 * GIF asset, wires the control buttons and starts a 35-second countdown that updates a text timer
 * and a progress bar every 100 ms. The pause, info, share and close handlers only set isPaused or
 * isCanceled, and the running timer cancels itself on its next tick when either flag is set, which
 * leaves timeRemaining as the resume point. The continue handler builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and resume it across visibility
 * changes. When the countdown ends, or an arrow is pressed, the screen optionally speaks or
 * whistles and replaces itself with P5 or P4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds timer state shared by the listeners in onCreate, the lifecycle callbacks and
 * onCountdownFinish. The countdown is never paused in place: it is cancelled and rebuilt.
 */
public class M4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * isPaused stops the running timer and marks a user pause. isCanceled marks leaving the
     * screen, so onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. The continue button restarts from this value, so it lags
     * the true remainder by at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It is both the start value of the first timer and the divisor in
     * the progress percentage.
     */
    private int duration;
    /**
     * Default preferences holding the voice ("voz") and whistle ("pito") switches, both treated as
     * on when absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * A separate preference file, opened in private mode (0), that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so the banner is requested until a subscription flag
     * is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean value) {
        getPreferenceEditObject().putBoolean(prefKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView1 = findViewById(R.id.buttonInfoClases);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno2 dialog = new DialogInfoClases6Nivel1Entreno2(M4.this);
            }
        });

        // Fixed content for this exercise. ejercicioNext is the name announced when moving forward
        // to P5.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView exerciseNameView = findViewById(R.id.titulo);
        exerciseNameView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the exception is caught and setup continues without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies captured by the info listener below, holding the values set just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView2 = findViewById(R.id.ejer4);
        imageView2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout1 = findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise's title, description, GIF asset name and video id to the
                // detail screen as string extras.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // Hides five image views of the shared layout that this screen leaves unused.
        ImageView imageView11 = findViewById(R.id.ejer11);
        imageView11.setVisibility(View.GONE);

        ImageView imageView12 = findViewById(R.id.ejer12);
        imageView12.setVisibility(View.GONE);

        ImageView imageView13 = findViewById(R.id.ejer13);
        imageView13.setVisibility(View.GONE);

        ImageView imageView14 = findViewById(R.id.ejer14);
        imageView14.setVisibility(View.GONE);

        ImageView imageView15 = findViewById(R.id.ejer15);
        imageView15.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M4.this);

        // 35 seconds; see the percentage example at the progress calculation.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner. An ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView imageView5 = findViewById(R.id.continuar);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume path: clears both flags and starts a new timer from timeRemaining,
                // because the previous timer cancelled itself rather than pausing.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timerDuration = timeRemaining;

                // Cancelling any existing timer first keeps two timers from ticking and each
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same percentage as the first timer. With duration 35 the divisor is
                            // 350, so 17500 ms left gives 50 and 35000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining=millisUntilFinished;

                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when the voice switch is on, which is the default.
                if (sharedPref.getBoolean("voz", true)) {


                    String continuarUrl = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuarUrl);
                }
            }
        });

        ImageView imageView6 = findViewById(R.id.pausa);
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets isPaused. The timer notices on its next tick,
                // within 100 ms, and timeRemaining keeps the last reported value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {


                    String continuarUrl = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuarUrl);
                }

                isPaused = true;

            }
        });

        ImageView imageView8 = findViewById(R.id.left);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the timer cancel itself and keeps onStop from arming a
                // resume after finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String work = getResources().getString(R.string.pausa);
                    // Announces the pausa string joined to this exercise's own name before moving
                    // back to P4.
                    String previousExerciseUrl = work + ejercicioName;

                    ttsManager.initQueue(previousExerciseUrl);
                }

                // Disabling the transition makes the screen switch instant, and finish removes
                // this screen from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView imageView7 = findViewById(R.id.right);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Moves forward the same way the left arrow moves back, but announces
                // ejercicioNext and opens P5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String work = getResources().getString(R.string.pausa);
                    String nextExerciseUrl = work + ejercicioNext;

                    ttsManager.initQueue(nextExerciseUrl);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the quit confirmation; the timer stops itself on its next tick via
                // isPaused.
                DialogCerrarRutina aboutDialog = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBT = findViewById(R.id.buttonShare);
        shareBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite side as the percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any listener can run, because clicks are delivered only after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);


        // 35 s becomes 35000 ms. The L suffix keeps the product in long arithmetic.
        long timerDuration = duration * 1000L;

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled timer cancels itself here instead of being stopped by the
                // click handlers, so onTick must run once more before it stops.
                if (isPaused||isCanceled) {
                    cancel();
                } else {

                    // Whole seconds, truncated, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));


                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);


                    // Recorded only while running, so after a pause it holds the value from the
                    // last active tick.
                    timeRemaining=millisUntilFinished;

                }
            }

            public void onFinish() {

                // Reached only when the full time elapses without a pause or cancel.
                onCountdownFinish();
            }

        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too, when resumeOnStart is still false and only the GIF
        // restarts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after onStop follows the same path as a
            // user tap.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here. After a user pause or a cancel, resumeOnStart stays
        // false and the screen stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen: super is not called, and the quit dialog opens with the
        // timer paused.
        DialogCerrarRutina aboutDialog = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small value.
        progressBar.setProgress(0);

        // The whistle is played through the application context, which stays valid after this
        // activity finishes below.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(M4.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String work = getResources().getString(R.string.pausa);
            String startExerciseUrl = work + ejercicioNext;
            ttsManager.initQueue(startExerciseUrl);
        }
        // When time runs out the sequence always advances to P5, the same destination as the right
        // arrow.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers the listed device as a test device, so requests from it receive test ads.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Quit confirmation that is built and shown entirely in its constructor. Its buttons reach the
     * activity's fields and methods through the inner-class reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon does.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The timer stays paused until continue is tapped on
                    // the screen.
                    dialog.dismiss();

                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the screen as cancelled so onStop does not arm a resume.
                    // finishAffinity then closes this task's activities before
                    // Clase6Nivel1Entreno2 is started fresh.
                    isCanceled = true;

                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class);

                    startActivity(intent);


                }
            });

            // Also just dismisses the dialog; it does not restart the timer, which only the
            // continue button on the screen does.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
    @Override
    public void onResume() {
        // Resumes, pauses and destroys the ad view together with the activity.
        super.onResume();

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
