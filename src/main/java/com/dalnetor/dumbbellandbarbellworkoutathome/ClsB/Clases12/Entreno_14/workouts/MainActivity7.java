/*
 * Runs one timed exercise screen, showing the exercise's animated GIF from assets while a
 * 35-second countdown updates a seconds label and a progress bar, then whistles, speaks and moves
 * on to Pause_8. The isPaused and isCanceled flags are shared between the buttons and every timer
 * tick: any handler that sets one makes the running timer cancel itself on its next tick.
 * timeRemaining keeps the last unpaused tick's value, so the continue button can build a fresh
 * timer from that point. onStop and onStart use resumeOnStart to stop a running countdown while
 * hidden and restart it on return. Subscription flags in a private preference file decide whether
 * the banner is loaded and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each timer tick reads isPaused, isCanceled and duration and writes timeRemaining, so these
 * fields tie the buttons, lifecycle callbacks and countdown together.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Stays null until onCreate creates and initialises it.
     */
    private TTSManager ttsManager = null;
    /**
     * Either flag being true makes the next tick cancel the timer instead of updating the views.
     */
    private boolean isPaused = false, isCanceled = false;

    private InterstitialAd mInterstitialAd;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Name of the private preference store that holds the subscription flags, separate from the
     * default store read for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor base in the progress formula.
     */
    private int duration;
    private TextView textView;

    //sonido
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;
    /**
     * Milliseconds left at the last tick that ran while not paused or cancelled; continue restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once it
     * has resumed.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //info

        ejercicioName  = this.getResources().getString(R.string.man_m2_3);
        ejercicioDesc  = this.getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif  = "man_m2_3.gif";
        ejercicioVideo  = "IlJeJOsm86A";

        //SIGUIENTE
        ejercicioNext  = this.getResources().getString(R.string.man_m2_3);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset can't
        // be opened, the view simply stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Captured into final locals so the anonymous info listener can pass them to DetailActCls
        // as extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown while the detail screen is open; because
                // isPaused is already true when onStop runs, the timer is not resumed
                // automatically and the user must press continue.
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // libro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "35";
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt(durationStr);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6 (MainActivity7.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the inner
        // checks hide it again; when it is false an ad is requested whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            //CARGAR
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restarts from timeRemaining rather than from the full duration, so a pause at
                // 20400 ms resumes with about 20 seconds left.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisA = timeRemaining;
                // Cancels any timer that is still running, so pressing continue twice never leaves
                // two timers writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisA, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!(isPaused || isCanceled)) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the remaining time to 0–100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();

                    }
                }.start();

                // Voice prompts default to on when the "voz" key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ntwo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ntwo);
                }
                // The timer is not cancelled here; it sees the flag on its next tick, within about
                // 100 ms, and cancels itself with timeRemaining left at the last shown value.
                isPaused = true;

            }
        });

        //ATRAS
        ImageView boton1 = findViewById(R.id.left);
        boton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick, and finish() then
                // closes this screen after Pause_7 is started.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ntwo = getResources().getString(R.string.pausa);
                    // The back button announces the current exercise, while the forward button and
                    // the finish path announce ejercicioNext.
                    String ntwoB = ejercicioName;
                    ttsManager.initQueue (ntwo+ntwoB);
                }
                Intent x = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(x);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        //adelante
        ImageView boton2 = findViewById(R.id.right);
        boton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ntwo = getResources().getString(R.string.pausa);
                    String ntwoB = ejercicioNext;
                    ttsManager.initQueue (ntwo+ntwoB);
                }
                Intent x = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(x);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
            // The dialog is only shown here; pausing the timer and GIF happens in this listener,
            // so closing the dialog leaves the countdown paused until continue is pressed.
            new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {@Override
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as the value drops from 100 to 0 it empties
        // from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 35 * 1000 = 35000 ms, ticking every 100 ms.
        long millis = duration * 1000;
        // The tick reads textView and progressBar, so both are assigned above before this timer
        // starts.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!(isPaused||isCanceled)) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                onCountdownFinish();

            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so a later show has a fresh
        // ad to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart even when the countdown stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming also restarts from timeRemaining
            // and speaks the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    // pausa el bucle de GIF mientras la aplicación está detenida
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; one already paused by
        // a button stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key opens the same close dialog as the close button instead of leaving the
        // screen.
        new DialogCerrarRutina (this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Set to 0 directly, because the last tick may have left a small value such as 1 before
        // the timer finished.
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String ntwo = getResources().getString(R.string.pausa);
            String ntwoB = ejercicioNext;
            ttsManager.initQueue (ntwo+ntwoB);

        }

        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        // Finishing removes this screen, so backing out of Pause_8 does not return to an expired
        // timer.
        finish();


    }

    /**
     * The constructor builds, wires and shows the dialog; callers only create an instance and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
                dialog.dismiss();
            }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
                // Exit opens Clase12ActivityEntreno14, shows an interstitial only when the monthly
                // flag is false, marks the run cancelled so any live timer stops, and then
                // finishes this screen.
                startActivity(new Intent(
                        getApplicationContext(), Clase12ActivityEntreno14.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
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

            buttonContinue.setOnClickListener(new View.OnClickListener() {@Override
            public void onClick(View view) {
                dialog.dismiss();

            }
            });

            dialog.show();

        }

    }
    //subscribir
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the store is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so without stored flags the user is treated as
     * not subscribed and ads are loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, value);
        // commit writes synchronously and blocks until the flag is saved.
        edit.commit();
    }

    private void setUpBottomBanner() {

        // Built with the test-device id, then loaded into the banner; the listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards lifecycle events to the banner; the null checks cover calls made before onCreate
     * has found the view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Starts loading the next interstitial; it is called once from onCreate and again after each
     * ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
