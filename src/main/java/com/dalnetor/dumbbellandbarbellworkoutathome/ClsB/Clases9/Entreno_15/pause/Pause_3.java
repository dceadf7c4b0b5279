/*
 * Runs a 60-second preparation countdown for one exercise, showing its title, looping GIF, a
 * progress bar and the seconds left, then opens MainActivity3 when time runs out. The pause, info,
 * share and close controls set isPaused, which makes the running timer cancel itself on its next
 * tick, while timeRemaining keeps the last ticked value. The continue control replaces the timer
 * with a new one started from that value. onStop and onStart use resumeOnStart to halt a running
 * countdown while the screen is hidden and restart it on return. Whistle and speech cues follow
 * the pito and voz flags in the default preferences, and the ad banner is hidden when any of three
 * subscription flags in the MyPrfDB file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Single-screen activity whose timer state lives in the fields below and is shared by both timer
 * instances and all click handlers.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Default preferences, read for the pito (whistle) and voz (voice) flags; both default to true
     * when the key is absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName, ejercicioDesc, ejercicio0Name;

    String ejercicioGif;

    String ejercicioVideo;

    /**
     * Countdown length in seconds; also the divisor base that turns milliseconds left into a 0–100
     * progress value.
     */
    private int duration;

    private TextView textView;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick: when true the running timer cancels itself, so pausing takes effect
     * within one tick interval rather than at once.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is left for good, so a pending tick cancels the timer and onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran; the continue handler starts its new timer
     * from this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;

    /**
     * Separate file from the default preferences; it holds only the subscription flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so with no saved subscription flags the banner is
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String index) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(index, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String index, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(index, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names load the same string here; ejercicio0Name is what the left arrow speaks,
        // ejercicioName what the timer end and right arrow speak.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        // Resolved in the assets folder by the GIF loading block below.
        ejercicioGif = "barra_m1_4.gif";
        // Sent unchanged to the detail screen as the video extra.
        ejercicioVideo = "8MSIKTs9b24";

        final TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory before handing it to the view; if the asset can't be
        // read the exception is swallowed, the view stays blank and setup continues.
        try {
            // create a byte array for storing the gif image
            byte[] ourImage = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // setting image into GifImageView
            gifImageView.setBytes(ourImage);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Tints the exercises icon red with SRC_IN, which keeps the drawable's shape and replaces
        // its colours.
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);


        // Final copies captured by the info listener, so it sends the values as they stand at this
        // point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening the detail screen stops the countdown through isPaused; on
                        // return it stays stopped until continue is pressed, because onStop sees
                        // isPaused already set and schedules no resume.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent nextPage = new Intent(Pause_3.this, DetailActCls.class);
                        nextPage.putExtra("titulo", title);
                        nextPage.putExtra("desc", desc);
                        nextPage.putExtra("gif", gif);
                        nextPage.putExtra("video", video);
                        startActivity(nextPage);
                    }
                }
        );

        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // hide the banner for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // GONE also removes the banner's space from the layout; no ad request is made in this
            // branch.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        String preparate = getResources().getString(R.string.preparate);
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(preparate);


        // Read shared preference value
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // activity time in seconds
        String durationString = "60";

        // get int value of duration
        duration = Integer.parseInt(durationString);

        // get progress bar reference
        progressBar = findViewById(R.id.progressBar);

        // set progress bar rotation by 180 degree
        progressBar.setRotation(180);

        // get timer text view reference
        textView = findViewById(R.id.timer);

        // The speech helper is set up once here and reused by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds × 1000 = 60000 ms for the first timer.
        final long millisInFuture = duration * 1000;

        // countdown interval
        final long countDownInterval = 100;

        ImageView clasesBodyBuilding = findViewById(R.id.buttonInfoClases);
        clasesBodyBuilding.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        new DialogInfoClase9Entreno5(Pause_3.this);
                    }
                }
        );


        // The first timer starts at once; a second one created by the continue handler reuses the
        // same tick and finish logic.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The seconds text uses integer division, so 42,300 ms shows 42; progress is
                // millis / (duration × 10), i.e. 42300 / 600 = 70, running from 100 at the start
                // down to 0.
                if (!isPaused && !isCanceled) {
                    // set interval value to text view
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // decrement progress bar progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on ticks that ran, so after a pause it holds the value the
                    // resumed timer must start from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer from inside its own tick; later ticks and onFinish are not
                    // expected after this.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice each default to on when their preference key is missing.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String sEjerName = ejercicioName;
                    ttsManager.initQueue(sEjerName);
                }

                // Clears the bar, since the last tick before finishing can leave it just above
                // zero.
                progressBar.setProgress(0);

                // time is up, go to the next exercise
                Intent nextPage = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(nextPage);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so leaving MainActivity3 does not come back to this workout
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shows the exit dialog and stops the countdown; closing the dialog
                        // without exiting leaves the timer stopped until continue is pressed.
                        new DialogCerrarRutina(Pause_3.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opens the system chooser for a plain-text share; the countdown is
                        // stopped first so it does not run out while the chooser is in front.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        startActivity(Intent.createChooser(intent, "Share with"));
                    }
                }
        );

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Speaks the continue cue before the timer restarts.
                        if (sharedPref.getBoolean("voz", true)){
                            String sWeiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(sWeiter);
                        }

                        // start the gif image
                        gifImageView.startAnimation();
                        // Both flags must be cleared before the new timer starts, otherwise its
                        // first tick would see them and cancel it straight away.
                        isPaused = false;
                        isCanceled = false;

                        // The resume timer is a new instance started from the last saved tick,
                        // after the first timer is canceled.
                        long timeRemainingResumed = timeRemaining;
                        // Cancels any timer still alive, so pressing continue while the countdown
                        // is running leaves only one timer driving the text, progress and finish
                        // navigation.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Starts from the saved ticks: paused at 42,300 ms left, the new timer
                        // runs 42,300 ms and its first tick shows about 42 and progress 70,
                        // because duration still scales against the full 60 seconds.
                        countDownTimer = new CountDownTimer(timeRemainingResumed, countDownInterval) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    // set interval value to text view
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // decrement progress bar progress
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {

                                if (sharedPref.getBoolean("pito", true)){
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String sEjerName = ejercicioName;
                                    ttsManager.initQueue(sEjerName);
                                }

                                progressBar.setProgress(0);

                                // time is up, go to the next exercise
                                Intent nextPage = new Intent(Pause_3.this, MainActivity3.class);
                                startActivity(nextPage);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        }.start();
                    }
                }
        );


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // stop the gif image
                        gifImageView.stopAnimation();
                        // Only raises the flag; the running timer cancels itself on its next tick,
                        // leaving timeRemaining at that tick's value.
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)){
                            String sPause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(sPause);
                        }

                    }
                }
        );


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets both flags so the running timer cancels on its next tick and
                        // onStop, run as this screen is hidden, does not arm a resume.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)){
                            String sEjerName = ejercicio0Name;
                            ttsManager.initQueue(sEjerName);
                        }

                        Intent nextPage = new Intent(Pause_3.this, MainActivity2.class);
                        startActivity(nextPage);
                        overridePendingTransition(0, 0);
                        // Plain finish() here, unlike the timer's finishAffinity(), so activities
                        // below this one stay in the task.
                        finish();
                    }
                }
        );


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)){
                            String sEjerName = ejercicioName;
                            ttsManager.initQueue(sEjerName);
                        }

                        Intent nextPage = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(nextPage);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
        );

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return, including the first start, even if the countdown
        // itself stays paused.
        gifImageView.startAnimation();

        // Resumes through the continue control's own handler, so the restart path, speech cue
        // included, is the same as a manual continue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is marked for automatic resume; one the user paused or
        // left stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key opens the exit dialog instead of closing the screen,
     * and the countdown stops.
     */
    @Override
    public void onBackPressed() {

        // open dialog window
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // custom dialog class
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in one step; no reference is kept, and the parameter is only
         * used as the dialog's context.
         */
        private DialogCerrarRutina(final Context MainActivity) {
            // set up the dialog
            final Dialog d = new Dialog(MainActivity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means the back key dismisses the dialog, which, like the close and
            // continue buttons, leaves the countdown paused.
            d.setCancelable(true);
            // Transparent window background so only the layout's own shape shows around the
            // content.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // dialog buttons
            ImageView buttonCerrar = d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    }
            );

            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Set before finishing so onStop does not arm a resume; the screen
                            // then closes and the workout activity Clase9ActivityEntreno15 opens.
                            isCanceled = true;
                            finish();
                            startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));
                        }
                    }
            );

            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            d.dismiss();
                        }
                    }
            );

            d.show();
        }
    }

    /**
     * Called only when no subscription flag is set; it builds a request that names the test device
     * and loads it into the bottom banner.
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
        // Guards against a null lookup result, since onCreate assigns mBottomBanner straight from
        // findViewById; pause and destroy below forward their lifecycle events the same way.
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
