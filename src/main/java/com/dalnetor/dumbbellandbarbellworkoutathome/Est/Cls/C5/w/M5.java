/*
 * Runs one timed exercise screen of a workout class. It shows the exercise's title and looping
 * GIF, counts down 25 seconds with a text readout and a progress bar, and when time runs out it
 * whistles, announces the next exercise by text-to-speech and replaces itself with P6. The left
 * and right buttons jump to P5 or P6. Pause, info, share, close and back all stop the countdown
 * through the shared isPaused and isCanceled flags that every timer tick checks. timeRemaining
 * keeps the last ticked value, so the continue button, and onStart after an onStop, can start a
 * fresh timer from that point.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.C5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It also scales the progress bar so that a full countdown maps
     * onto the range 0 to 100.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Both flags are read on every tick of whichever timer is running. Setting either one makes
     * that timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Subscription flags live in this named preference file, keyed by product ID. They are kept
     * apart from the default preferences that hold the "voz" and "pito" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any product ID that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {
        return getPreferenceObject().getBoolean(productID, false);
    }
    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {
        getPreferenceEditObject().putBoolean(productID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Text, asset name and video ID for this exercise, plus the name of the exercise that
        // follows. The info screen and the spoken cues read them.
        ejercicioName = getResources().getString(R.string.est_48);
        ejercicioDesc = getResources().getString(R.string.Desc_est_48);
        ejercicioGif = "est_48.gif";
        ejercicioVideo= "mAmGvYBPGTQ";
        ejercicioNext = getResources().getString(R.string.est_49);

        // The layout is shared between exercise screens, and this one hides the eight ejer8 to
        // ejer15 images.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView img = findViewById( R.id.image);
        img.setImageResource(R.drawable.est_clases_05);
        TextView tit = findViewById( R.id.titulo);
        tit.setText(ejercicioName);

        // The GIF bytes are read from the app's assets. If reading throws IOException, the view is
        // left without bytes and the rest of setup still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies for the info listener, which passes them to DetailActCls as "titulo",
        // "desc", "gif" and "video" extras.
        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String g= ejercicioGif;
        final String v= ejercicioVideo;

        ImageView ima = findViewById( R.id.ejer5);
        ima.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearEjer = findViewById(R.id.info);
        linearEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Se apagan variables
                gifImageView.stopAnimation();
                // Opening the info screen pauses the countdown. It stays paused until the continue
                // button is pressed.
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The default preferences hold the voice ("voz") and whistle ("pito") toggles, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds, which becomes 25000 ms for the first timer below.
        duration = Integer.parseInt("25");

            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // The monthly flag alone decides. When it is true the banner is hidden, and otherwise
            // a banner ad is requested.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }else{
                setUpBottomBanner();
            }

        // Inicia a reproduzir
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value rather than from duration, so a pause at
                // 13.4 s resumes with 13.4 s left.
                long countdownTimeMillis = timeRemaining;
                // The previous timer is cancelled first so that two timers never tick and write
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause button does not cancel the timer from outside. Each tick checks
                        // the flags and cancels itself, so a pause takes effect within one 100 ms
                        // interval.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns the remaining milliseconds into a percentage of duration. With
                            // duration 25 the divisor is 250, so 25000 ms gives 100, 12500 ms
                            // gives 50 and 249 ms gives 0.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "continue" cue is spoken only when the voice toggle is on. This also covers
                // resumes triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionTxt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descriptionTxt);
                }
            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionTxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descriptionTxt);
                }
                // Pausing leaves timeRemaining untouched, so continue resumes from the last tick
                // shown.
                isPaused = true;
            }
        });

        // Boton anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer stop at its next tick. The screen
                // then moves back to P5 after announcing the current exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String descriptionTxt = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(descriptionTxt+ejercicio);
                    }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing 0, 0 swaps activities with no transition animation, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }

        });

        // Boton siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Same as the left button, but it announces the next exercise and opens P6.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String descriptionTxt = getResources().getString(R.string.pausa);
                        String ejercicio = ejercicioNext;
                        ttsManager.initQueue(descriptionTxt+ejercicio);
                    }
                    Intent intent = new Intent(M5.this, P6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

        ImageView buttonCerrar = findViewById( R.id.buttonClose );
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog's constructor builds and shows the dialog itself, so no reference
                    // needs to be kept.
                    DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

        ImageView share = findViewById( R.id.buttonShare );
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its fill runs from the opposite end.
        progressBar.setRotation( 180 );
        textView = (TextView) findViewById( R.id.timer);

        // Inicialización de Text to Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        long countdownTimeMillis = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTimeMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    // Animacion del GIF al iniciar la actividad
    @Override
    protected void onStart() {
        super.onStart();
        // On the first start this only animates the GIF. After an onStop that interrupted a
        // running countdown, it also resumes the countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue listener, so it reuses the
            // restart-from-timeRemaining logic and its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Animacion del GIF al detener la actividad
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered. A countdown the user had paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, because ticks
            // may not be delivered while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Both timers call this from onFinish, so an expired countdown always continues to P6, whether
     * or not it was resumed.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken cue are each controlled by their own toggle, and both default
        // to on.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String descriptionTxt = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(descriptionTxt+ejercicio);
            }
        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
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
        // The banner's pause, resume and destroy calls follow this activity's lifecycle.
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
     * Called once at startup and again after every interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder() .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //class Boton cerrar en el toolbar
    private class DialogCerrarRutina {
        /**
         * The constructor does all the work. It builds a transparent, untitled, cancelable dialog,
         * wires its three buttons and shows it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close and continue buttons only dismiss the dialog. The countdown stays paused
            // until the screen's continue button restarts it.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the class screen C5Act. An interstitial is shown first only
                    // when the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), C5Act.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // Show Ad
                        mInterstitialAd.show();
                    }
                    // This stops the running timer at its next tick; then the dialog is dismissed
                    // and this activity finished.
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

}
