/*
 * Runs a 60-second rest countdown before one exercise, showing that exercise's title, looping GIF
 * and an info panel, and moves on to MainActivity14 when the count reaches zero. One timer state
 * is shared by every button, the dialog and the lifecycle callbacks: isPaused, isCanceled,
 * timeRemaining and countDownTimer. Pausing sets a flag, and the timer's next tick cancels itself.
 * Resuming starts a new timer from timeRemaining. Banner and interstitial ads load only when none
 * of the three subscription flags is stored, and the "pito" and "voz" settings in the default
 * preferences decide whether a whistle plays and text is spoken.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the preferences store that holds the subscription booleans; the sound settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered on every ad request below as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView bottomBanner;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it drives both the start time of the timer and the divisor of the
     * progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every interrupting action; a running timer does not stop at once but cancels itself
     * on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that a tick still pending cannot update views or
     * carry on counting.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; resuming restarts from this
     * value, so time lost between that tick and the pause is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes only a countdown
     * that was interrupted by the app going to the background.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens the same store as getPreferenceObject, so values written here are read back by
        // getSubscribeItemValueFromPref.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref (String key) {
        // A key that was never stored reads as false, so the user counts as not subscribed and ads
        // are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref (String key, boolean value) {
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both name fields hold the same string, so the left button speaks the same name as the
        // right button and the finish handler.
        ejercicio0Name = getResources().getString(R.string.barra_m7_5);
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";

        // Final copies are needed so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into a byte array; if opening fails, the
            // IOException is caught and the view stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView actividad = this.findViewById(R.id.ejer14);
        actividad.setImageResource(R.drawable.ic_ejercicios);
        actividad.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenRepeticiones = this.findViewById(R.id.image);
        int resImage = R.drawable.clases_b_08;
        imagenRepeticiones.setImageResource(resImage);

        LinearLayout detalless = this.findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is true when onStop
        // runs, the timer is not resumed on return, and the user must press continue.
        detalless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 gifImageView.stopAnimation();
                 isPaused = true;

                Intent myIntent = new Intent(Pause_14.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des); //Optional parameters
                myIntent.putExtra("gif", g); //Optional parameters
                myIntent.putExtra("video", v); //Optional parameters
                Pause_14.this.startActivity(myIntent);
            }
        });

        bottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is the banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            bottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            bottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            bottomBanner.setVisibility(View.GONE);

        }else {
            // Erstelle Werbeanzeige
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60, so millisec below is 60 × 1000 = 60000.
        duration = Integer.parseInt("60");

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);

        // Timer
        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long, which is well inside int range for 60 seconds.
        long millisec = duration * 1000;

        ImageView infoclase = this.findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; the dialog itself gets no reference to the timer.
                isPaused = true;

                DialogInfoWeider infoWeider = new DialogInfoWeider(Pause_14.this);
            }
        });

        // Countdown Timer
        countDownTimer = new CountDownTimer(millisec, 100) {
            public void onTick(long millisUntilFinished) {
                // With either flag set, the timer stops itself here instead of being stopped at
                // the click, so timeRemaining keeps the value from the last live tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration × 10 = 600, so 60000 ms maps to 100, 30000 ms to 50 and
                    // 599 ms to 0: the value scales from 100 down to 0 over the rest period.
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task that
                // share its affinity, so back from MainActivity14 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = this.findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown from its constructor; its close and continue
                // buttons only dismiss it, so the countdown stays paused until the continue button
                // is pressed.
                DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so onStop sees isPaused and does not schedule
                // an automatic resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = this.findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart resumes through performClick, so returning from the
                // background speaks this resume phrase if "voz" is on.
                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no live tick ever stored a value, timeRemaining is still 0 and the new timer
                // starts from zero.
                long millisInFuture = timeRemaining;
                // Cancelling the old instance keeps two timers from ticking at once, since both
                // would write textView, progressBar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is created because the earlier one has cancelled itself; its tick
                // and finish logic matches the first timer.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = null;
                        intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = this.findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pressing pause while already paused only repeats the spoken phrase; the timer
                // state does not change.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView buttonLeft = this.findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps a pending tick from updating views after the
                // screen has been left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView buttonRight = this.findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent;
                intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created for every user, but it is shown only from the exit dialog, and only when no
        // subscription flag is set.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloads after each close so a later exit from the dialog finds a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Interstitial neu laden
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first start after onCreate, even when the
        // countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating a press of the continue button, which restarts the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for resume; one that is already
        // paused stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, so no tick runs while the screen is
            // hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina cerrarrutina = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mCtx) {
            final Dialog dialog = new Dialog(mCtx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, with the same effect as its close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next activity is started before the interstitial is shown, and this
                    // screen finishes after both.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    }else{
                        // Interstitial Anzeige zeigen
                        mInterstitialAd.show();
                    }

                    // Stops a pending tick of a timer that may still be running if the dialog was
                    // opened some other way.
                    isCanceled = true;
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

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only when no subscription flag is set, so subscribers never load a banner.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        bottomBanner.loadAd(adRequestBottom);
        // The listener is attached after loadAd is called; both callbacks are empty.
        bottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /** Called when leaving the activity  */
    @Override
    public void onPause() {
        super.onPause();
        // bottomBanner is assigned in onCreate even for subscribers, so the hidden banner is
        // paused, resumed and destroyed too.
        if (bottomBanner != null) {
            bottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (bottomBanner != null) {
            bottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bottomBanner != null) {
            bottomBanner.destroy();
        }
    }
}
