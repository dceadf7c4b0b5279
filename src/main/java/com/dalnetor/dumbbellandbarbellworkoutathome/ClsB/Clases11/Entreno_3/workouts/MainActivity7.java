/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from the app's assets, and a 35-second countdown with a text readout and a progress bar. When
 * time runs out it moves to Pause_8; the back and forward arrows go to Pause_7 or Pause_8.
 * Countdown state lives in the isPaused, isCanceled and timeRemaining fields, which the buttons,
 * the lifecycle callbacks and each timer instance all read or write: pausing only sets a flag, and
 * resuming builds a fresh timer from timeRemaining. Voice prompts and a whistle follow the "voz"
 * and "pito" flags in the default shared preferences, while ads appear only when the monthly
 * subscription flag in the MyPrfDB file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Name of the shared-preferences file that holds the subscription flags; it is separate from
     * the default preferences, which hold the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 35 in onCreate; the tick handlers divide by duration*10,
     * so it must not be zero.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * isPaused makes the running timer stop at its next tick but keeps timeRemaining, so the
     * continue button can resume; isCanceled is set when the screen is being left and also stops
     * the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on each tick while running; the continue button starts its new
     * timer from this value, so it is the only record of progress across pauses.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it by simulating a tap on
     * the continue button.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;

// ===================================================================================================
// AD MOB
// ===================================================================================================

    // Test device id used in ad requests.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Full-screen ad shown when the user leaves the routine through the close dialog; a new one is
     * loaded after each close.
     */
    private InterstitialAd mInterstitialAd;

// ===================================================================================================
// FUNCTIONS
// ===================================================================================================

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; going through the application context gives the same
        // file to every activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName){
        // Missing keys read as false, so a subscription that was never saved counts as inactive.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        // commit() writes synchronously and returns only after the value is persisted, unlike
        // apply().
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

// ===================================================================================================
// ONCREATE
// ===================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BLOQUEAR ORIANTACION PANTALLA
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

// ===================================================================================================
// SETTINGS
// ===================================================================================================

        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        // Asset file name for the animation; it is read from the assets folder below and also
        // passed to the detail screen.
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";
        // Name spoken when moving on from this screen; here it is the same string resource as the
        // title.
        ejercicioNext = getResources().getString(R.string.man_m1_5);

// ===================================================================================================
// IMAGEN
// ===================================================================================================

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

// ===================================================================================================
// TITULO
// ===================================================================================================

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

// ===================================================================================================
// GIF
// ===================================================================================================

        gifImageView = findViewById(R.id.gifImageView);

        try {
            byte[] bytes;
            // The whole asset is read into memory because the GIF view takes a byte array; if the
            // asset can't be opened, the IOException is caught, no animation is loaded, and the
            // rest of the screen is still set up.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

// ===================================================================================================
// ICONOS
// ===================================================================================================

        final String titulo_info = ejercicioName;
        final String desc_info = ejercicioDesc;
        final String gif_info = ejercicioGif;
        final String video_info = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself, so the countdown stays frozen after returning from the detail screen
                // until the continue button is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this,
                        DetailActCls.class);
                intent.putExtra("titulo", titulo_info);
                intent.putExtra("desc", desc_info);
                intent.putExtra("gif", gif_info);
                intent.putExtra("video", video_info);
                startActivity(intent);
            }
        });

// ===================================================================================================
// PREFERENCIAS
// ===================================================================================================

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);
        // 35 seconds; both the timer start value and the progress formula use it.
        duration = Integer.parseInt("35");

// ===================================================================================================
// VISIONAR INFO
// ===================================================================================================

        ImageView buttonInfo;
        buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown the same way as the info link, leaving it to the continue
                // button to resume.
                isPaused = true;
                new DialogInfoClase9Entreno1(MainActivity7.this);
            }
        });

// ===================================================================================================
// ADMOB
// ===================================================================================================

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: true hides the banner and false loads it; the
        // nested biyearly and yearly checks hide the same view again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            // Se ha encontrado una subscicion activa
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                // Se ha encontrado una subscicion activa
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                    // Se ha encontrado una subscicion activa
                }
            }
        } else {
            setUpBottomBanner();
        }

// ===================================================================================================
// CONTINUAR
// ===================================================================================================

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last saved remaining time rather than from the full duration.
                long startTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps a single timer writing to the
                    // text, the progress bar and timeRemaining; two live timers would both update
                    // those fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each timer checks the flags on every tick and cancels itself, so a flag
                        // set by any button takes effect within 100 ms.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + ((millisUntilFinished / 1000)));
                            // Actualizar la progressBar
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so voice prompts play unless the user has
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

// ===================================================================================================
// PAUSA
// ===================================================================================================

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the prompt is queued; timeRemaining keeps the value from
                // the last tick before the timer noticed the pause.
                isPaused = true;
            }
        });

// ===================================================================================================
// ANTERIOR
// ===================================================================================================

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer stop updating and saving time before
                // the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String how = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(how + name);
                }
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // Zero animations make the switch to the pause screen immediate, and finish()
                // removes this screen so back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

// ===================================================================================================
// SIGUIENTE
// ===================================================================================================

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String how = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(how + name);
                }

                // Same destination as a finished countdown in onCountdownFinish, so skipping
                // forward drops the rest of this exercise's time.
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// ===================================================================================================
// SALIR
// ===================================================================================================

        ImageView button2;
        button2 = (ImageView) findViewById(R.id.buttonClose);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown in its constructor; if the user chooses to
                // continue there, the countdown stays paused until the continue button is tapped.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

// ===================================================================================================
// SHARE
// ===================================================================================================

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                // Plain-text share of the app's store page through the system chooser.
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

// ===================================================================================================
// SETTINGS
// ===================================================================================================

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and empties from the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Must exist before any click handler or onCountdownFinish runs, because they call
        // initQueue without a null check; taps can't be delivered until onCreate returns.
        ttsManager.init(MainActivity7.this);

// ===================================================================================================
// TIMER
// ===================================================================================================

        long startTime = duration * 1000;

        // First timer, started automatically; its tick logic matches the one built by the continue
        // button, which replaces it after a pause.
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + ((millisUntilFinished / 1000)));
                    // Actualizar la progressBar
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

// ===================================================================================================
// ADMOB
// ===================================================================================================

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading a new ad after each close means a later show() can find an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        // Initial load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

// ===================================================================================================
// onStart onStop
// ===================================================================================================

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after returning from the detail or share
        // screens, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the simulated tap so the resume happens only once per stop/start
            // cycle.
            resumeOnStart = false;
            // performClick runs the continue handler, which restarts the timer from timeRemaining
            // and plays the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

// ===================================================================================================
// CANCELAR CON LA APP
// ===================================================================================================

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

// ===================================================================================================
// METODOS
// ===================================================================================================

    private void onCountdownFinish() {
        // Called from whichever timer reaches zero; sets the bar to 0 explicitly, since the last
        // tick may have left a small value.
        progressBar.setProgress(0);
        // The "pito" whistle preference also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String how = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(how + name);
        }
        // Always advances to Pause_8 with no transition and removes this screen.
        startActivity(new Intent(this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

// ===================================================================================================
// DIALOG
// ===================================================================================================

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon does, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts Clase11ActivityEntreno3, and finish() below removes this exercise
                    // screen.
                    startActivity(new Intent(getApplicationContext(),
                            Clase11ActivityEntreno3.class));
                    // Same rule as the banner: the interstitial is shown only when the monthly
                    // flag is false, and show() runs after the next activity has been started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        // Se ha encontrado una subscicion activa
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            // Se ha encontrado una subscicion activa
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                                // Se ha encontrado una subscicion activa
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Together with isPaused, keeps onStop from arming an auto-resume as this
                    // screen goes away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

// ===================================================================================================
// ADVIEW-Bottom
// ===================================================================================================
    private void setUpBottomBanner() {
        // Add a test device to show Test Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdClosed() {
                // Code to be executed when the user returns from the ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's: it is paused while the screen is hidden,
        // resumed when visible, and destroyed with it.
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

// ===================================================================================================
// ADMOB
// ===================================================================================================

    private void requestNewInterstitial() {

        // Each load builds a new request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
