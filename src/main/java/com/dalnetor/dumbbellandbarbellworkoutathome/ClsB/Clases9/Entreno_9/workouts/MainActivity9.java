/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from the app assets and a 35-second countdown with a text readout and a progress bar. The
 * isPaused and isCanceled flags are shared by every button, the lifecycle callbacks and both
 * countdown timers; a running timer checks them on each tick and cancels itself once either is
 * set. timeRemaining holds the last tick's value so the continue button can start a fresh timer
 * from that point. When the countdown finishes, or the user skips forward or back, the activity
 * announces the next step by text-to-speech, opens a pause screen and finishes itself. Saved
 * subscription flags decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"ResultOfMethodCallIgnored", "FieldCanBeLocal", "MissingPermission", "RedundantSuppression"})
public class MainActivity9 extends AppCompatActivity {

    // Name of the private preferences file that holds the subscription flags; it is separate from
    // the default preferences that hold the "voz" and "pito" settings.
    public static final String PREF_FILE = "MyPrfDB";

    //      DEBUG ANUNCIOS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    private int duration;

    private SharedPreferences sharedPref;

    private boolean isPaused = false; //boolean flag to check if the activity is paused or not.
    private boolean isCanceled = false; //boolean flag to check if the activity is cancelled or not.

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    // Milliseconds left at the most recent tick, in the range 0 to duration*1000; the continue
    // button uses it to rebuild the countdown after a pause.
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    // Set only by onStop when it interrupts a running countdown, so that onStart resumes it
    // automatically; a pause chosen by the user stays paused.
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /* The SharedPreferences object in which the subscription status is stored */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These five values describe the exercise; the info screen, the speech prompts and the GIF
        // loader read them from here.
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";
        ejercicioNext = getResources().getString(R.string.barra_m1_8);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened, the exception is swallowed and the screen stays usable
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView imageView;
        imageView = findViewById(R.id.ejer9);
        imageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout myLayout = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown cancels on its next tick;
        // because the timer is already paused, onStop does not set resumeOnStart, and on return
        // the user must press continue.
        myLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent showDetail = new Intent(MainActivity9.this, DetailActCls.class);
                // pass in title, desc
                showDetail.putExtra("titulo", titulo);
                showDetail.putExtra("desc", desc);
                showDetail.putExtra("gif", gifName);
                showDetail.putExtra("video", videoId);
                startActivity(showDetail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //getting the preference
        // With 35 seconds, the timer runs for 35000 ms, and each percent of the bar equals
        // duration*10 = 350 ms.
        duration = Integer.parseInt("35"); //duration in seconds.

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor; the countdown stays paused until
                // the user presses continue.
                new DialogInfoClase9Entreno9(MainActivity9.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner ends up hidden
        // whatever the nested checks find, and when it is false a banner request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}
            }

        } else {
            setUpBottomBanner();

        }
        ImageView myButtoncontinuar = findViewById(R.id.continuar);

        // Resumes after any pause by replacing the old timer with a new one that starts from
        // timeRemaining, and clears both flags first so the new timer's first tick does not cancel
        // it.
        myButtoncontinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long durationToUse = timeRemaining; //timeRemaining is the amount of time remaining saved from the previous countdown timer.

                //Duration remaining timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer, so the progress formula stays
                // relative to the full duration, not to the time remaining when it resumed.
                countDownTimer = new CountDownTimer(durationToUse, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration*10)); //percentage of the full duration left.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech prompts are enabled by default: a missing "voz" setting counts as true.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView myButtonDetener = findViewById(R.id.pausa);
        myButtonDetener.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;

            }
        });


        ImageView myButtonAtras = findViewById(R.id.left);
        myButtonAtras.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa+nombre);
                }

                // Going back opens the previous pause screen; overridePendingTransition(0, 0)
                // removes the switch animation, and finish() takes this screen off the back stack.
                Intent previousScreen = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(previousScreen);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView myButtonSiguiente = findViewById(R.id.right);
        myButtonSiguiente.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                String pausa;
                String nombre;

                if (sharedPref.getBoolean("voz", true)) {
                    pausa = getResources().getString(R.string.pausa);
                    nombre = ejercicioNext;
                    ttsManager.initQueue(pausa+nombre);
                }

                // Skipping forward goes to the same screen the natural end of the countdown opens
                // in onCountdownFinish.
                Intent nextScreen = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Setting isPaused only after the dialog is built still pauses the timer, because the flag
        // is checked on the next tick.
        ImageView myButtonClose = findViewById(R.id.buttonClose);
        myButtonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" +
                        "com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees puts its filled part at the opposite end, so it shrinks
        // from that side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all the click listeners are set up but before any of them can run, since
        // clicks are only handled after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        // The cast to long happens before the multiplication, so seconds become milliseconds in
        // long arithmetic: 35 becomes 35000.
        final long durationToUse = (long) duration*1000;

        //Duration timer.
        countDownTimer = new CountDownTimer(durationToUse, 100) { //it will run once every 100 milleseconds (0.1 seconds)


            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {//If the activity is paused, stop running the duration timer.

                    cancel(); //cancels the countdown.
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: at 17500 ms left, 17500 / (35*10) = 50, so the bar shows half; at
                    // the start, 35000 / 350 = 100.
                    int progress = (int) (millisUntilFinished / (duration*10)); //percentage of the full duration left.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; //storing the last duration value before being cancelled.

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded once here and loaded again each time an ad is closed, so an ad can be ready
        // whenever the exit button in DialogCerrarRutina calls show().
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick runs the continue listener, which rebuilds the timer from timeRemaining and
        // restarts the animation and speech.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop handles only a countdown that is actually running; if the user already paused or
        // left, resumeOnStart stays false. The timer is cancelled directly here because no further
        // tick may arrive to act on the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it pauses the countdown and lets the dialog decide whether
        // to exit or stay.
        new DialogCerrarRutina(MainActivity9.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    // Called by either timer's onFinish; it zeroes the bar in case the last tick left it above 0,
    // plays the optional whistle, speaks the name of the next exercise and moves on to the next
    // pause screen.
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        //playing the whistle if whistle is set in settings.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //speech when the timer is done.
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa+nombre);
        }

        // Finishing here keeps the back button from returning to a countdown that has already run
        // out.
        Intent nextScreen = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(nextScreen);
        overridePendingTransition(0, 0);
        finish();

    }

    // Exit confirmation dialog; constructing it builds and shows it. The close and continue
    // buttons only dismiss it, which leaves the countdown paused.
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            // Leaving opens the routine's screen, shows the interstitial only when the monthly
            // flag is false, and marks the timer cancelled before this activity finishes.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno9.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes the still-running countdown cancel at its next
                    // tick.
                    isCanceled = true;

                    // Dismissing before finish() removes the dialog from the window before the
                    // activity that owns it goes away.
                    dialog.dismiss();
                    finish();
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

    /**
     * Set-up and start bottom banner loading
     */
    private void setUpBottomBanner() {
        // Builds one request, registers the device as a test device and starts loading the bottom
        // banner; the listener's callbacks do nothing.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so this null check only matters if a lifecycle
        // call arrives before that assignment.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request a new InterstitialAd
    private void requestNewInterstitial() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a new load; onAdClosed calls this method, so a new interstitial is
        // requested after every one shown.
        mInterstitialAd.loadAd(request);
    }
}
