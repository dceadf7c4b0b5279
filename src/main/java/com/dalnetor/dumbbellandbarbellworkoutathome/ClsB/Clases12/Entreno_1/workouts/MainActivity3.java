/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from the app assets, then counts down 35 seconds with a seconds label and a progress bar. When
 * the countdown ends, or on the right arrow, it moves on to Pause_4; the left arrow opens Pause_3.
 * Pausing works through the shared isPaused and isCanceled flags, which every timer tick checks,
 * and through timeRemaining, which the continue button uses to build a fresh timer. onStop and
 * onStart use resumeOnStart to suspend and restart a running countdown, spoken cues depend on the
 * "voz" preference, and ads appear unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, before either timer can call it.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the progress scale in onTick.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise texts and asset names filled in onCreate; ejercicioNext is spoken when moving on to
     * the next step.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    /**
     * Set by pause, info, share, close, back and onStop, and cleared only by the continue button;
     * a tick that sees it cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so later ticks stop
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart knows to resume
     * it automatically.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads the private preference file PREF_FILE (mode 0), which holds the subscription flags,
     * not the default preferences used for voice and whistle.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, which writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The current exercise's name, description, GIF asset, video id and the name of the next
        // exercise, all fixed for this screen.
        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";
        ejercicioNext = getResources().getString(R.string.man_m1_1);

        ImageView ejer2 = findViewById(R.id.image);
        ejer2.setImageResource(R.drawable.clases_b_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            // Convierte el InputStream en un arreglo de bytes
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Establece el arreglo de bytes en el GifImageView
            gifImageView.setBytes(bytes);

            // Inicia la reproducción del GIF
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds the timer already paused and does not
                // set resumeOnStart, so after returning the countdown stays paused until continue
                // is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, both treated
        // as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the same way the info button does, so the timer stays stopped after the
                // dialog is closed.
                new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // checks hide it again; otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                // Clearing both flags lets the new timer's ticks update the views again.
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value saved by onTick. The earlier timer is cancelled
                // first, and a new one is created.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button never stops the timer directly. The flags are checked
                        // here, and the timer cancels itself on the next tick, within about 100 ms.
                        // timeRemaining is only written while running, so it keeps the value from
                        // the last tick before the pause.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            final int speedFactor = 10;  // Múltiplo del tiempo original
                            // Divides by 35 * 10 = 350, so 35000 ms gives 100, 17500 ms gives 50,
                            // and the bar falls to 0 as time runs out.
                            final int progreso = (int) (millisUntilFinished / (duration * speedFactor));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante para poder reanudar
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Speaks the resume cue only when voice is enabled; onStart's automatic resume
                // goes through this path too.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the GIF and sets the flag; the timer cancels itself on its next tick,
                // and timeRemaining keeps the last running value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes the still-running timer cancel on its next tick instead of
                // touching views of a finishing activity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                // Zero transition animations make the step change instant, and finish removes this
                // screen from the back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit path as the left arrow, but it announces and opens the step after this
                // exercise.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicio);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to exit; until then the timer is held by isPaused.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused like the info button, so the countdown does not resume by itself when the
                // share chooser returns.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress drops from 100 to 0.
        final float rotationDegrees = 180f;
        progressBar.setRotation(rotationDegrees);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000L gives 35000 ms; the long literal keeps the multiplication in long arithmetic.
        final long millisInFuture = duration * 1000L;  // Convertir el tiempo en milisegundos
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer; both must stay in step because
                // either one may be running.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int speedFactor = 10;  // Múltiplo del tiempo original
                    final int progreso = (int) (millisUntilFinished / (duration * speedFactor));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante para poder reanudar
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The listener requests a new ad after each close, so an ad is loaded in advance for the
        // next time the exit dialog shows one.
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
        // Inicia el GifImageView cuando el Activity comienza a mostrarse en la pantalla
        gifImageView.startAnimation();
        // Clears the flag first, then replays the continue click so resuming follows the same path
        // as a user tap, spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detiene el GifImageView cuando el Activity ya no se muestra en la pantalla
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish; forces the bar to 0 because the last tick may have left
     * a small value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" preference is on or missing.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }
        // Ends on the same next screen as the right arrow, Pause_4, with no transition animation.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is false; the listener's callbacks do nothing.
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

    @Override
    public void onResume(){
        super.onResume();
        // Forwards the activity lifecycle to the banner; the null check covers a layout without
        // the banner view.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){

        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough to display
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog like the close icon; none of these
            // restarts the timer.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase12ActivityEntreno1 before the interstitial, so the ad appears
                    // over the new screen.
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno1.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is false; every branch
                    // under a true monthly flag does nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                // User has already have an active subscription so there is no need to show the add view
                            } else {
                                // User has already have an active subscription so there is no need to show the add view
                            }
                        } else {
                            // User has already have an active subscription so there is no need to show the add view
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops further ticks before finish, because the timer would otherwise keep
                    // running after the activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer stays paused until the continue button is
                    // tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Used both at startup and after each close, each time with the same test device registration.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
