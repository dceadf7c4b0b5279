/*
 * Runs one timed exercise screen of a workout, counting 35 seconds down while it shows the
 * exercise title, an animated GIF from assets and a progress bar, and speaks cues when the "voz"
 * preference is on. Pause, the lifecycle callbacks, the dialogs and the info screens all work
 * through the shared isPaused and isCanceled flags: the running timer cancels itself on its next
 * tick once either is set. Resuming builds a new timer from timeRemaining, the last remaining time
 * recorded by a tick. Finishing the countdown or pressing the right arrow leads to Pause_13, and
 * the left arrow leads to Pause_12, each closing this activity. A bottom ad banner is loaded
 * unless the stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's length and is the divisor that scales
     * remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Pausing does not stop the timer directly; onTick sees these flags and calls cancel(), so the
     * timer stops within one tick interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Last millisUntilFinished seen by a running tick; the start button reads it to resume, and it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, apart from the
     * default preferences used for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * An item never saved reads as false, i.e. not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        int NOMBRE = R.drawable.clases_b_14;
        image.setImageResource(NOMBRE);
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory from assets; on IOException the view is left without
        // an image and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies of the exercise strings that the info listener captures and sends as
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerImg = (ImageView) findViewById(R.id.ejer12);
        int EJERCICIO = R.drawable.ic_tool_8;
        ejerImg.setImageResource(EJERCICIO);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; since isPaused is already true
                // when onStop runs, resumeOnStart stays false and the user must press start on
                // return.
                gifImageView.stopAnimation();

                isPaused = true;
                Intent toClase_0 = new Intent(MainActivity12.this, DetailActCls.class);
                toClase_0.putExtra("titulo", titulo);
                toClase_0.putExtra("desc", desc);
                toClase_0.putExtra("gif", gif);
                toClase_0.putExtra("video", video);
                startActivity(toClase_0);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, both treated
        // as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int dur = Integer.parseInt("35");
        // 35 seconds, i.e. 35000 ms for the first timer.
        duration = dur;

        ImageView btnInforoutine = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInforoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Pauses the timer and the animation before the info dialog is created.
                DialogInfoClase14 Dial = new DialogInfoClase14(MainActivity12.this);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly item is stored as true the banner is hidden, and the nested checks only
        // hide it again; when it is false an ad is requested, whatever the other two items hold.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
                setUpBottomBanner();
        }

        ImageView BtnStart = (ImageView) findViewById(R.id.continuar);
        BtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming builds a new timer from timeRemaining. The old one is cancelled
                // first, so only the new one runs.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume starts from the last recorded remaining time rather than from duration.
                long millisInFuture = timeRemaining;
                // Cancelling any earlier timer first keeps two timers from ticking and updating
                // the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            // Percent of the full length left: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancel is how pause, navigation and the dialogs stop this
                            // timer.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created at the end of onCreate, so it exists before any click can
                // reach here.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        ImageView BtnPausa = (ImageView) findViewById(R.id.pausa);
        BtnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                // Only the flag is set; the timer ends itself on its next tick, leaving
                // timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView btnleft = findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume while Pause_12 is opening.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nextTrain = ejercicioName;
                    // Announces the pause followed by this screen's own exercise name.
                    ttsManager.initQueue(textToSpeak + nextTrain);
                }

                Intent ClaseDescanso = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(ClaseDescanso);
                // Zero animations make the switch to the rest screen instant; finish() removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnright = findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow but targets Pause_13 and announces the next exercise,
                // matching what a finished countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.pausa);
                    String nextTrain = ejercicioNext;
                    ttsManager.initQueue(textToSpeak + nextTrain);
                }

                Intent ClaseDescanso = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(ClaseDescanso);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnCancel = (ImageView) findViewById(R.id.buttonClose);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Shows the exit-confirmation dialog and pauses; the timer stays paused even if the
            // user chooses to continue.
            DialogCerrarRutina Dial = new DialogCerrarRutina(MainActivity12.this);
            gifImageView.stopAnimation();

            isPaused = true;
            }
        });

        ImageView createShare = (ImageView) findViewById(R.id.buttonShare);
        createShare.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();

                isPaused = true;
                // Plain-text ACTION_SEND wrapped in a chooser so the user picks the sharing app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain toward the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must be set up before the listeners above can fire, since every voice cue calls
        // ttsManager.
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // First run of the countdown, started straight away in onCreate with the full 35000 ms;
        // its tick and finish logic matches the resume timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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

        // Also restarts the GIF after any stop, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the start button's listener so the same timer-rebuilding code and
            // voice cue are used.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the exit dialog.
     */
    public void onBackPressed(){
        DialogCerrarRutina Dial = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }
    /**
     * Builds and shows the exit dialog from its constructor; the instance itself holds no state
     * and the buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back simply dismisses it and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close and continue only dismiss; neither restarts the countdown, so the
                    // start button is still needed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so no timer resumes, then returns to
                    // ClaseB_14Activity and closes this screen.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), ClaseB_14Activity.class);
                    startActivity(intent);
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
     * Called from either timer's onFinish; it sets progress to 0 because the last tick may have
     * left a value above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle and the voice cue have separate switches, so either, both or neither may
        // play.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa);
            String nextTrain = ejercicioNext;
            ttsManager.initQueue(textToSpeak + nextTrain);
        }

        // The same rest screen as the right arrow, so finishing and skipping forward both lead to
        // Pause_13.
        Intent ClaseDescanso = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(ClaseDescanso);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Each request registers DEVICE_ID through addTestDevice before building.
        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load results do not change this screen.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }
            public void onAdClosed() {

            }
        });
    }

    public void onResume() {
        super.onResume();
        // A null check guards against a layout without the banner view; the ad view's pause,
        // resume and destroy follow the activity's lifecycle.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        // Destroying the ad view in onDestroy releases it together with the activity.
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
