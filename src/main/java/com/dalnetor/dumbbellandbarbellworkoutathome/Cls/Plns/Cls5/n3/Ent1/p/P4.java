/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and a GIF read
 * from assets, counts down 35 seconds on a rotated progress bar, then goes on to M4 with an
 * optional whistle and spoken cue. The pause, continue, info, share, close and back controls all
 * act through the shared isPaused and isCanceled flags. The running timer checks these on each
 * tick and cancels itself, and continuing replaces it with a new timer built from timeRemaining.
 * onStop and onStart carry a running countdown across leaving and returning to the foreground.
 * Banner ads are loaded, and the interstitial shown on exit, only when the monthly subscription
 * flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    // PREF_FILE //
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every AdRequest built in this class, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID =  "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Spoken by the left arrow just before it opens M3.
     */
    String ejercicio0Name; // Ent.pRIMER

    /* Datos */
    String ejercicioName; // Ent.
    String ejercicioDesc; // Desc.
    String ejercicioGif; // gIF
    String ejercicioVideo; // vIDEO

    /**
     * Countdown length in seconds; the tick code also uses it as the base for the progress
     * percentage, so it must stay above zero.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Every spoken cue in this screen goes through initQueue on this instance, which onCreate sets
     * up.
     */
    private TTSManager ttsManager = null;

    /**
     * Neither flag stops a timer directly: the next tick sees it and cancels itself, so the
     * countdown halts within about 100 ms. isCanceled also marks a screen being left for good, so
     * onStop will not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written only by ticks that run while neither flag is set, so it holds the last shown
     * remaining time, which continue restarts from.
     */
    private long timeRemaining = 0; // REANUDAR
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /* SharedPreferences. */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this file, separate from
        // the default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* Retrieve a Value */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /* Save a Value */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* Dialog información. */
        ImageView clases_info = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused so the countdown cancels itself on its next tick; only
        // the continue button restarts it.
        clases_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(P4.this);
            }
        });

        // 0. Primer ejercicio.
        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo ="qcRAk5ydfu0";

        TextView tituloT = findViewById(R.id.titulo);
        tituloT.setText(ejercicioName); // TITULO

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for GifImageView; on IOException the view stays
        // empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer4 indicator red with SRC_IN, which keeps the icon's shape and replaces its
        // colour.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05); // IMAGE

        // VARIABLES FINALES EN LINEA
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown and opens DetailActCls with the title, description, GIF file name
        // and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                // VIDEO
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // ADMOB Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // OCULTAR
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Preparate
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // 3. Preferences.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 1. Duration.
        duration = Integer.parseInt("35");

        // 2. Progress bar.
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite side as the remaining time
        // shrinks.
        progressBar.setRotation(180);

        // 4. Text view.
        textView = findViewById(R.id.timer);

        // 5. Initialize text to speech service.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Ticks every 100 ms over duration * 1000 ms, here 35,000 ms.
        countDownTimer = new CountDownTimer(duration * 1000L, 100) { // Cuenta en milisegundos: Contador a 0.1 Segundo.
            @Override
            public void onTick(long millisUntilFinished) { // Se llama cada vez que transcurre el intervalo
                // The shown seconds are truncated, so 34,950 ms displays 34. A paused or canceled
                // tick cancels this timer and leaves timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    // Convert millisUntilFinished to seconds and display it in TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Convert millisUntilFinished to % and set progressbar.
                    final int percent = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (duration * 10) gives the share of the full duration
                    // left, as an integer percentage: 17,500 / 350 = 50, and 35,000 gives 100.
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the settings were never saved. The voice reads
                // ejercicioName.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Starts M4 with no animation. finishAffinity then finishes this activity and
                // those below it in the task with the same affinity, so back from M4 cannot return
                // to earlier steps.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown behind the confirmation dialog; the dialog's own buttons
                // never resume it.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share_entreno = findViewById(R.id.buttonShare);
        share_entreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Compartir con redes sociales
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume cue when voice is on, then restarts the GIF and clears both
                // flags before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and starts a new one from timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new total is timeRemaining, but the percentage still divides by the full
                // duration, so the bar continues from where it stopped: resuming at 20,000 ms
                // shows 20,000 / 350 = 57 on the first tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Tiempo de cuenta
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Convert millisUntilFinished to seconds and display it in TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Convert millisUntilFinished to % and set progressbar.
                            final int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish as the first timer: cues, empty bar, M4, then
                        // finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                // Only the flag is set; the running timer cancels itself on its next tick and
                // timeRemaining keeps the resume point.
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
            public void onClick(View view) {

                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from arming a resume. Unlike the timer's finish, plain finish() leaves earlier
                // activities in place.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of the countdown and goes straight to M4 with the same cue the
                // timer would give, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Crear anuncio intersticial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one closes, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here so an ad can be ready by the time the exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, when onCreate has already started the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after returning also speaks the resume cue
            // and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a screen left while paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){

        // Back opens the exit confirmation instead of finishing the activity, and pauses the
        // countdown meanwhile.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds and shows the dialog. Dismissing it by the close or continue buttons,
     * back or a tap outside leaves the countdown paused until the screen's continue button is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Exiting finishes this task's related activities, opens C5N3E1, and shows the
                // interstitial only when the monthly flag is false. It then sets isCanceled so
                // onStop will not arm a resume.
                @Override
                public void onClick(View v) {
                    // CERRAR.
                    finishAffinity();
                    // IR.
                    startActivity(new Intent(getApplicationContext(), C5N3E1.class));

                    // BILLING:
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // AdMob Bottom Banner
    private void setUpBottomBanner() {
        // The listener callbacks are empty, so load and close events change nothing here.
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

    // ADMOB Bottom Banner
    @Override
    public void onResume() {
        super.onResume();
        // Ties the banner to the activity lifecycle; the null checks cover a layout without the
        // banner view.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    // ADMOB Bottom Banner
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    // ADMOB Bottom Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // A new request is built for each load, so every reload carries the same test-device
        // setting.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
