/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, its animated GIF and a shrinking progress bar. The isPaused and isCanceled flags are
 * shared by the button handlers, the lifecycle callbacks and the timer. Handlers set the flags,
 * and the running timer reads them on each tick and stops itself, leaving timeRemaining as the
 * point to restart from. Resuming always builds a fresh timer from timeRemaining. When the count
 * ends, the screen optionally whistles and speaks the exercise name, then opens MainActivity2, and
 * ads appear only while the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Spoken by the left-arrow handler before it opens MainActivity1, while ejercicioName is
     * spoken when moving on to MainActivity2.
     */
    private String ejercicio0Name;
    private String ejercicioName;
    private String ejercicioDesc;
    private String ejercicioGif;
    private String ejercicioVideo;

    /**
     * Setting this is how the countdown is paused: each tick checks it and stops the timer instead
     * of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (arrow buttons, exit dialog), so onStop does not
     * schedule a resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continuar handler starts its new timer
     * from this value, so it lags the true remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds, also used as the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Default preferences, read for the "pito" switch (whistle) and the "voz" switch (spoken
     * text); both count as true when never saved.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Separate preference file holding the subscription flags, keyed by the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0)
                .edit();

    }
    /**
     * Returns false for any key never saved, so a fresh install counts as unsubscribed and gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject()
                .getBoolean(key,false);

    }
    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject()
                .putBoolean(key,value)
                .commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait prevents rotation from recreating the activity, which would run
        // onCreate again and start a new full-length timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = this.getResources().getString(R.string.barra_m1_4);

        ejercicioName = this.getResources().getString(R.string.barra_m1_4);

        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_4);

        ejercicioGif = "barra_m1_4.gif";

        ejercicioVideo = "8MSIKTs9b24";

        final TextView titu = (TextView) findViewById(R.id.titulo);
        titu.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory before animating; an IOException leaves
        // the view without an image and the rest of the screen still sets up.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException ex)
        {

        }

        ImageView ej = (ImageView) findViewById(R.id.ejer2);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen1 = (ImageView) findViewById(R.id.image);

        imagen1.setImageResource(R.drawable.clases_b_09);

        // Final copies so that the anonymous listener below can capture them.
        final String titu1 = ejercicioName;

        final String des1 = ejercicioDesc;

        final String g1 = ejercicioGif;

        final String v1 = ejercicioVideo;

        LinearLayout i = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen, setting isPaused first so the countdown halts at its
        // next tick while the details are shown.
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu1);
                intent.putExtra("desc", des1);
                intent.putExtra("gif", g1);
                intent.putExtra("video", v1);
                startActivity(intent);
            }
        });

        //Adview
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, and the nested biyearly and
        // yearly checks only repeat that hide; a banner ad is requested only when the monthly flag
        // is false.
        final boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed){
            mBottomBanner.setVisibility(View.GONE);

            final boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlySubscribed){
                mBottomBanner.setVisibility(View.GONE);
                final boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        final TextView tv = (TextView)findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 60 seconds, so lenghtCount below is 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long lenghtCount = duration * 1000;

        ImageView in = (ImageView) findViewById(R.id.buttonInfoClases);
        // Shows the class info dialog; the countdown is paused and stays paused until the
        // continuar button is pressed.
        in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogo1 = new DialogInfoClase9Entreno5(Pause_2.this);
            }
        });

        // Ticks every 100 ms. Progress is millis / (duration * 10), so with 60 seconds: 60000/600
        // = 100 at the start, 30000/600 = 50 halfway and 0 at the end. The label shows whole
        // seconds by integer division, for example 30500 ms shows 30.
        countDownTimer = new CountDownTimer(lenghtCount, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto =  ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The exit dialog is built and the countdown paused; the dialog's own buttons never resume
        // it.
        ImageView bu = (ImageView) findViewById(R.id.buttonClose);
        bu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView but= (ImageView) findViewById(R.id.buttonShare);
        but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Pressing this resumes the countdown. It clears both flags, cancels any timer still held
        // and starts a new one for timeRemaining ms, with the same tick and finish logic as the
        // first timer. For example, if paused at 42300 ms, the new timer counts from 42300 ms and
        // progress restarts at 70.
        ImageView co = (ImageView) findViewById(R.id.continuar);
        co.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long lenghtCount = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(lenghtCount, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();

                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto =  ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pauses only: no timer is cancelled here, because the running timer stops itself on its
        // next tick when it sees isPaused.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Jumps back to MainActivity1. Setting isCanceled keeps onStop from scheduling a resume,
        // and finish() closes only this screen, unlike the finishAffinity used when the timer
        // ends.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest immediately and opens MainActivity2, speaking the exercise name first
        // when "voz" is on.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Adview interattial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after every close so that a later show() has a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load so an ad may be ready when the user exits through the
        // dialog.
        requestNewInterstitial();
    }
    /**
     * Restarts the GIF on every start. After a stop that interrupted a running countdown, it
     * simulates a tap on continuar, which resumes from timeRemaining and also speaks the resume
     * text if "voz" is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that was still running is marked for resume; one already paused by the user
     * or cancelled is left as it is, so the user must resume it by hand.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    /**
     * Back opens the exit dialog instead of leaving, because super is not called, and the
     * countdown is paused while it shows.
     */
    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Building an instance is enough: the constructor wires the buttons and shows the dialog. The
     * dialog is cancelable, so back or an outside tap just dismisses it, and the countdown stays
     * paused until continuar is pressed.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable (true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to Clase13ActivityEntreno22 and shows the interstitial unless the
                    // monthly flag is set. It marks the screen cancelled so onStop does not
                    // arrange a resume, then finishes this activity.
                    Pause_2 .this.startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));

                    final boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlySubscribed){
                        final boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiYearlySubscribed){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the countdown paused by the caller is not restarted here.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    /**
     * Builds a request with the test device id and loads the interstitial; called once at creation
     * and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; both listener callbacks are empty, so load and close events change
     * nothing.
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
    /**
     * Forwards the lifecycle to the banner. mBottomBanner is assigned in onCreate even when it is
     * hidden, so subscribed users' hidden banner still receives these calls.
     */
    @Override
    public void onResume() {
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
