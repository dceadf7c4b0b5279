/*
 * Runs one timed exercise screen: it loads an animated GIF from the assets, shows the exercise
 * name, and counts down 25 seconds on a numeric label and a progress bar, then optionally
 * whistles, speaks the next exercise name and moves on to P4. Several handlers share the countdown
 * through the isPaused, isCanceled and timeRemaining fields. Pausing only sets a flag that makes
 * the next tick cancel the timer, and resuming builds a fresh timer from the last stored remaining
 * time. onStop and onStart use resumeOnStart to halt a running countdown when the screen leaves
 * view and restart it on return. Subscription flags stored in preferences decide whether the
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    //Inicio
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * These exercise values are set once in onCreate and then read by the click handlers, the
     * spoken cues and onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //Preferencias
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //Controles
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so any live timer cancels itself on its next
     * tick and onStop will not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart resumes just that case
     * and leaves a user pause alone.
     */
    private boolean resumeOnStart = false;

    //Banrs
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    //iad
    private InterstitialAd mInterstitialAd;

    //Controles
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    //Preferencias
    public static final String PREF_FILE = "MyPrfDB";

    //Get suscripciones y compras
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; this is a separate file from the default preferences that hold
        // the "voz" and "pito" switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been written, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }
    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean ori_name) {
        getPreferenceEditObject().putBoolean(item_name, ori_name).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed here, so a rotation never recreates the activity and restarts the
        // countdown.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //GIF
        String titulo = getResources().getString(R.string.est_37);
        String desc = getResources().getString(R.string.Desc_est_37);
        // The name of a file inside the app's assets folder, opened below through getAssets and
        // also passed to the detail screen.
        String gif= ("est_37.gif");
        String video = "LtVAGRJB0F8";
        String next = getResources().getString(R.string.est_38);
        ejercicioName = titulo;
        ejercicioDesc = desc;
        ejercicioGif = gif;
        ejercicioVideo = video;
        ejercicioNext = next;


        //Mostrar solo un GIF
        ejer8 = findViewById(R.id.ejer8);
        // The shared layout has slots for several exercise images; this screen hides eight of them
        // so only its own GIF shows.
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        //Title
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_10);
        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        //GIFF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the view. If the open or read
        // throws, the view simply has no animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Materiale a utilizar
        ImageView materiales= findViewById(R.id.ejer3);
        materiales.setImageResource(R.drawable.ic_tool_8);

        //Info del ejercicio
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, no resume is scheduled, and the user has to press continue on returning.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Shared preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown length in seconds; it sets both the timer's total and the scale of the
        // progress value.
        duration = Integer.parseInt("25");
        //Ver si tiene cualquiera de las suscripciones
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and an ad is requested only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        //Botones de control
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any older timer first so two timers never tick into the same label and
                // field.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. A tick that sees either flag set cancels this timer, so a
                // pause takes effect within about one tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 to get a value that falls toward 0: with 25
                            // s, 25000 ms gives 100, 12500 ms gives 50 and 250 ms gives 1.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue defaults to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeech);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeech);
                }
                // Pausing leaves the timer to cancel itself on its next tick; timeRemaining keeps
                // the last value it stored, so continue restarts from there.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set before leaving so the running timer stops itself; finish
                // removes this screen, so back will not return to it.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String s2 = ejercicioName;
                    ttsManager.initQueue(s + s2);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to the same screen the countdown reaches when it runs out, but without the
        // whistle.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String s2 = ejercicioNext;
                    ttsManager.initQueue(s + s2);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown inside its constructor, so nothing needs to keep
                // the object; the countdown is paused behind it.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and like the details screen it stays paused until
                // continue is pressed.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it visually drains from the other end as the progress
        // value drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created before any handler can run, because clicks only arrive
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 seconds times 1000 gives a first timer of 25000 ms; its first ticks show 24 because
        // of integer division by 1000.
        int millisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //iad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Check if ad is loaded
        if (mInterstitialAd.isLoaded()) {
        }
        // Each time the interstitial closes a new one is requested, so one can be loaded before
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // Restarts the GIF on every start, including the first, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume also rebuilds the timer from timeRemaining
            // and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted and marked for resume; a paused or
        // canceled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while the
        // dialog is up.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The end of a countdown, reached from the onFinish of either timer.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle, like the voice, defaults to on when its preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String s2 = ejercicioNext;
            ttsManager.initQueue(s + s2);
        }
        // Finishing after startActivity keeps this screen off the back stack; the zero transition
        // makes the switch appear instant.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // Builds the request with a fixed test device id, then loads it into the banner.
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
        // The banner is looked up in onCreate, so it is normally set here; the check guards the
        // lifecycle calls anyway.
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

    /**
     * Used at startup and after each close, so the interstitial is reloaded for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A helper whose only work happens in its constructor: it builds, wires and shows the
     * confirm-exit dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            //Cuadro de dialogo---
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a touch outside dismisses it, and the countdown then stays
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button si = dialog.findViewById(R.id.buttonSalir);
            Button no = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The list screen is started before the interstitial shows, and the ad is
                    // skipped for anyone with a subscription flag set.
                    startActivity(new Intent(getApplicationContext(), C10Act.class));
                    //iad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled so no tick or onStop can bring it back, then
                    // closes the dialog and this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing only closes the dialog; the countdown stays paused until the continue
            // button is pressed.
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
