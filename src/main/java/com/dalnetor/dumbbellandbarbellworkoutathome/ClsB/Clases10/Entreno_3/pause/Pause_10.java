/*
 * Runs the timed rest screen before one exercise of a routine. It shows that exercise's name, GIF
 * and muscle image, counts down 60 seconds on a label and a progress bar, then opens the next
 * workout screen. Every button handler, the lifecycle callbacks and the countdown share two flags,
 * isPaused and isCanceled. Setting either flag makes the next tick cancel the timer, and resuming
 * builds a fresh timer from timeRemaining. Whistle and spoken cues follow the "pito" and "voz"
 * entries of the default preferences. Subscription flags in a separate preference file decide
 * whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Default preferences holding "pito" and "voz", which are kept apart from the subscription
     * flags stored in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress formula in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the next tick cancel the timer. isCanceled additionally marks the screen as
     * being left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; a resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts what the system
     * interrupted but never a pause the user chose.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left button goes back to it.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is private mode, and going through the application context means every screen reads
     * the same file.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences.Editor pref_obj = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return pref_obj;

    }

    /**
     * Returns false for any key never saved, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);

    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        SharedPreferences.Editor pref_editor = getPreferenceEditObject();
        pref_editor.putBoolean(item, value);
        // commit writes synchronously, so the value is stored before this method returns.
        pref_editor.commit();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Ejercicio anterior

        ejercicio0Name = getResources().getString(R.string.man_m6_3);

        // Ejercicio actual

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset can't be read, the GIF view stays blank and the rest of the screen is still
        // set up.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView playerImage1 = findViewById(R.id.ejer10);
        playerImage1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        playerImage1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView isMusculo = findViewById(R.id.image);
        isMusculo.setImageResource(R.drawable.clases_b_16);

        // Values captured now are what the detail screen receives as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Opening details pauses the count. Because isPaused is already true when onStop
                // runs, coming back does not resume it; the user has to tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored as true. Only when that flag is
        // false or absent is an ad loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {

            setUpBottomBanner();

        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 becomes startTime 60000 ms below, with a tick every 100 ms.
        String secondsString = "60";
        duration = Integer.parseInt(secondsString);

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation makes the bar fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is initialised here, before any handler or finish callback queues speech
        // on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long startTime = duration * 1000;

        ImageView infoGif = findViewById(R.id.buttonInfoClases);

        infoGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(Pause_10.this);

            }
        });

        // First timer, started as soon as the screen is created. Once it is cancelled it is never
        // restarted; resuming replaces it with a new one.
        countDownTimer = new CountDownTimer(startTime, 100) {

            @Override
            public void onTick(long l) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59999 ms displays 59.
                    textView.setText(String.valueOf(l / 1000));
                    // With duration 60 the divisor is 600: l = 60000 gives 100, l = 30000 gives 50
                    // and l = 599 gives 0. Progress is therefore the remaining share of the full
                    // span in hundredths.
                    int sec = (int) (l / (duration * 10));
                    progressBar.setProgress(sec);
                    timeRemaining = l; // Save the remaining time until the button is clicked

                } else {

                    this.cancel(); // Cancel the timer

                }

            }

            @Override
            public void onFinish() {

                // Both settings default to true, so the whistle and the spoken name play until the
                // user stores false.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so the next screen does not lead back to them.
                finishAffinity();

            }

        }.start();

        ImageView buttoncerrar = findViewById(R.id.buttonClose);

        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // The dialog opens first, then the GIF and countdown pause. The flag stops the
                // timer at its next tick.
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonshare = findViewById(R.id.buttonShare);

        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing link as plain text through the system chooser. The
                // countdown stays paused until continue is tapped.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView weiter = findViewById(R.id.continuar);

        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // The continue cue is spoken before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }

                // Resuming clears both flags, cancels the old timer and starts a new one from
                // timeRemaining. It uses the same tick and progress math, and its finish follows
                // the "pito" and "voz" settings.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from writing to the same label,
                // bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            int sec = (int) (l / (duration * 10));
                            progressBar.setProgress(sec);
                            timeRemaining = l; // Save the remaining time until the button is clicked

                        } else {

                            this.cancel(); // Cancel the timer

                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {

                            String text = ejercicioName;
                            ttsManager.initQueue(text);

                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Only the flag is set here. The timer stops at its next tick, up to 100 ms later,
                // and the label keeps that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

            }
        });

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Setting isCanceled as well stops onStop from arranging a resume while this
                // screen closes. Unlike the finishAffinity on timeout, finish leaves the
                // activities below in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                // Skipping ahead opens the same screen the countdown opens when it ends.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //FullScreen//

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the ad is closed, a new one is requested, so a later show has fresh content.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // The GIF restarts on every start, but the countdown resumes only when resumeOnStart was
        // set.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so a resume also speaks its cue when "voz"
            // is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {

        super.onStop();
        // Only a countdown that was actually running is paused and marked for resume. A user
        // pause, or a screen being left, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    /**
     * Back opens the exit dialog instead of leaving right away, and pauses the count like the
     * close button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Inner class, so its handlers read and set the activity's flags, preferences and interstitial
     * directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Exiting returns to the routine screen. The interstitial appears only when
                    // the monthly flag is false or absent.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // Marking the screen canceled keeps onStop and any pending tick from
                    // restarting the count while it finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }

            });

            // Continue only closes the dialog. The countdown stays paused until the screen's own
            // continue button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            dialog.show();

        }
    }

    private void requestNewInterstitial() {

        // Every interstitial request is built the same way, with DEVICE_ID registered as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    private void setUpBottomBanner() {

        // Loaded only when the subscription check in onCreate found no monthly flag.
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

        // A null check covers a banner view that was never found; resume, pause and destroy
        // forward the lifecycle to the ad view.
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
