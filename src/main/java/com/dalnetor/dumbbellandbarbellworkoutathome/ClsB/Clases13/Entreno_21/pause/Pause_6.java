/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, looping
 * GIF and a draining progress bar, then opening MainActivity6 when time runs out. The isPaused and
 * isCanceled flags are shared by every button, the timer's ticks and the lifecycle callbacks: any
 * handler that sets them makes the running timer cancel itself on its next tick. timeRemaining
 * carries the last ticked value so the continue button can start a fresh timer from where the old
 * one stopped. Ads are shown only when the monthly subscription flag stored in PREF_FILE is false;
 * sound and voice cues follow the "pito" and "voz" flags in default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen whose left and right arrows lead to MainActivity5 and MainActivity6, and whose exit
 * dialog returns to Clase13ActivityEntreno21.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Both name fields are read from the same string resource; ejercicioName is spoken when moving
     * forward and ejercicio0Name when going back.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    /**
     * Asset file name inside the APK's assets folder, loaded as raw bytes in onCreate.
     */
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor that maps remaining milliseconds onto a 0 to
     * 100 progress value.
     */
    private int duration;
    /**
     * Set by every handler that interrupts the countdown; the timer's onTick reads it and cancels
     * itself, so it also acts as the stop signal.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen, so a pending tick won't touch the views after the
     * switch.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the private PREF_FILE store, separate from the default
     * preferences that hold the sound and voice settings.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,Context.MODE_PRIVATE);
        return pref;
    }

    /**
     * Reads a stored subscription flag; an id that was never saved reads as false, so ads show by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId){
        boolean value = getPreferenceObject().getBoolean(subscribeId,false);
        return value;
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeId , boolean value){
        getPreferenceEditObject().putBoolean(subscribeId,value).commit();
    }

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private TextView textView;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked so the activity isn't recreated mid-countdown by a rotation, which
        // would restart the timer from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_2);
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc  = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif  = "man_m2_2.gif";
        ejercicioVideo  = "Vy5iwRwEq6g";

        TextView TextTitulo = findViewById(R.id.titulo);
        TextTitulo.setText(ejercicioName);

        // If the GIF asset can't be opened, the IOException is swallowed and the view simply shows
        // nothing.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] byteArray = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex){
        }

        ImageView ejercicioIcon = findViewById(R.id.ejer6);
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImageClase = findViewById(R.id.image);
        ImageClase.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des  = ejercicioDesc;
        final String g  = ejercicioGif;
        final String v  = ejercicioVideo;

        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the details screen pauses the countdown; because isPaused is already true when
        // onStop runs, resumeOnStart stays false and the user must press continue on return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the
        // biyearly and yearly flags hold, and when it is false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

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

        /** Text */
        TextView textInfoClase = findViewById(R.id.textPausa);
        textInfoClase.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: duration 60 gives a 60000 ms countdown and a progress divisor of 60 * 10 = 600.
        duration = Integer.parseInt("60"); /** Valor segundos progressBar */

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        final int timeUntilFinish = 1000 * duration; /** Valor segundos de esta vista */
        // Ticks every 100 ms; the whole countdown is rebuilt from timeRemaining by the continue
        // button rather than paused in place.
        countDownTimer = new CountDownTimer(timeUntilFinish, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing doesn't stop the timer directly; the next tick sees the flag and cancels
                // it, leaving timeRemaining at the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time over duration * 10 gives a percentage: with 30000 ms left,
                    // 30000 / 600 = 50; at the start 60000 / 600 = 100.
                    int m = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(m);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Fires only when the countdown reaches zero without being cancelled, so a pause or an
            // arrow press never triggers it.
            public void onFinish() {

                // Both cue settings default to true, so the whistle and the spoken name play until
                // the user turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity6 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        /** Button info */
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown; it stays paused until continue is pressed.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(Pause_6.this);
            }
        });

        /** Button close */
        ImageView btnCerrar = findViewById(R.id.buttonClose);
        // Closing asks for confirmation; the countdown remains paused even if the dialog is
        // dismissed.
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /** Button share */
        ImageView btnShare = findViewById(R.id.buttonShare);
        // Sharing pauses first, since leaving for the chooser would otherwise let the countdown
        // run in the background.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /** Continuar */
        ImageView btnCont = findViewById(R.id.continuar);
        // Resumes by building a new timer from timeRemaining, since a cancelled timer is not
        // restarted; onStart also triggers this through performClick.
        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long timeUntilFinish = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking at once if continue
                // is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeUntilFinish, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Divisor stays duration * 10, so the bar keeps its position relative
                            // to the full 60 seconds rather than the shorter resumed span.
                            int m = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(m);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: optional cues, then MainActivity6 with
                    // finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /** Pausar */
        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the timer stops itself within one 100 ms tick.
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
                // Both flags are set so a pending tick cancels the timer and onStop leaves
                // resumeOnStart false.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicio0Name;  /** texto a leer */
                    ttsManager.initQueue(text);
                }

                // Unlike the timer finish, finish() closes only this screen, leaving earlier
                // activities in the task.
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnSkip = findViewById(R.id.right);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping sets the same flags as the left arrow, stopping the countdown before
                // moving on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;  /** texto a leer */
                    ttsManager.initQueue(text);
                }

                // Skipping lands on the same screen the countdown would have opened, without the
                // whistle.
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A closed interstitial can't be shown again, so a new one is requested as soon as the
        // current one is dismissed.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here so an ad may be ready by the time the exit dialog is used.
        requestNewInterstitial();
    }

    /**
     * Also runs on the first start, when resumeOnStart is false and only the GIF animation begins.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after onStop also speaks the resume cue
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for automatic resume; one the user
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here as well as through the flag, so no tick or finish runs while
            // the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit confirmation instead of leaving, and pauses the countdown meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor; creating an instance is all
     * that callers do.
     */
    private class DialogCerrarRutina {
        /** Creando el cuadro de diálogo para preguntar al usuario */

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable dialog: tapping outside or pressing back dismisses it, with the countdown
            // still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mCloseDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button mRemindLater = dialog.findViewById(R.id.buttonContinuar);

            mCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The workout overview is started before the interstitial is shown and before
                    // this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
                    // As with the banner, only the monthly flag decides; when it is false the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    }else{

                        mInterstitialAd.show();
                    }
                    // Marked cancelled so a tick still queued cannot act on the views of a
                    // finishing activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue in the dialog only dismisses it; the countdown still waits for the continue
            // button on the screen.
            mRemindLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called at startup and after each closed interstitial, so at most one load follows every
     * dismissal.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner; called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both callbacks only delegate to the
        // superclass.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner may be hidden but is never null after onCreate; the null check also covers a
     * failed findViewById.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Pausing the banner stops its ad refresh while the activity is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroying the banner releases its resources when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
