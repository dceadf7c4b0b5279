/*
 * Runs a single timed exercise screen. It shows the exercise title, picture and looping GIF,
 * counts down 35 seconds on a text label and a progress bar, then moves on to a pause screen. The
 * pause, continue, back and next controls work through two shared flags, isPaused and isCanceled.
 * The countdown's tick callback reads these flags to decide whether to keep updating or to cancel
 * itself, and timeRemaining keeps the last ticked value so a new timer can resume from it. Voice
 * prompts and the whistle are gated by the default preferences "voz" and "pito", while the banner
 * and exit interstitial are gated by a subscription flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise data set once in onCreate; ejercicioNext is the title of the following exercise,
     * spoken when moving forward.
     */
    String ejercicioName , ejercicioDesc , ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timers use duration * 1000 as milliseconds and duration * 10
     * as the divisor that turns remaining milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close controls; a running timer only notices it on its
     * next tick, where it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through back or next, or by the exit dialog, so later
     * ticks cancel instead of updating views; Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick and the length given to the timer that
     * Continue creates; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }// end

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }// end

    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);

    }// end

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }// end
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientación vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Título , desc, imag, video y siguiente ejercicio
        ejercicioName = getResources().getString(R.string.barra_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_6);
        // Asset file name, both read below for the animation and passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "barra_m3_6.gif";
        ejercicioVideo = "NIODZmelDQI";
        ejercicioNext = getResources().getString(R.string.man_m3_8);

        // Imagen Ejercicio
        ImageView ivejer = findViewById(R.id.image);
        ivejer.setImageResource(R.drawable.clases_b_09);

        // Título Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory from the assets folder before the bytes are handed
            // to the view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Vídeo Ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView iTool = findViewById(R.id.ejer9);
        iTool.setImageResource(R.drawable.ic_tool_8);
        LinearLayout li = findViewById(R.id.info);
        li.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown through isPaused; because the
                // flag is already set, onStop does not mark it for resumption, so the user resumes
                // with Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Obtengo preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio en segundos
        duration = Integer.parseInt("35");

        // Información Clases
        ImageView ImageView = findViewById(R.id.buttonInfoClases);
        ImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(MainActivity9.this);
            }
        });

        // AdBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden,
        // otherwise an ad is requested.
        boolean getSubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(getSubs){
            mBottomBanner.setVisibility(View.GONE);
            boolean getSubs1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(getSubs1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean getSubs2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(getSubs2){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Continuar
        ImageView but_ejerc_m = findViewById(R.id.continuar);
        but_ejerc_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuar con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer is built from timeRemaining, and any earlier instance is cancelled
                // first so two timers never tick together. Example: paused at 20400 ms, the new
                // timer shows "20" and progress 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String utext = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utext);
                }
            }
        });

        // Pausa
        ImageView but_ejer_pa = findViewById(R.id.pausa);
        but_ejer_pa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String utext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utext);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels,
                // leaving the last value in timeRemaining for Continue.
                isPaused = true;
            }
        });

        // Pausa  --->   Atrás
        ImageView but_ejer1_m = findViewById(R.id.left);
        but_ejer1_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set before leaving so any tick still delivered cancels instead of
                // touching views or timeRemaining.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utext = getResources().getString(R.string.pausa);
                    String utext1 = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, joined
                    // without a separator.
                    ttsManager.initQueue(utext + utext1);
                }
                // Opens Pause_9 and finishes this activity; passing 0, 0 to
                // overridePendingTransition suppresses the transition animation.
                Intent i = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Pausa  --->   Siguente
        ImageView but_ejer2_m = findViewById(R.id.right);
        but_ejer2_m.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utext = getResources().getString(R.string.pausa);
                    String utext1 = ejercicioNext;
                    ttsManager.initQueue(utext + utext1);
                }
                // Same flow as the back button, but it opens Pause_10, the same screen reached
                // when the countdown ends, and announces the next exercise's name.
                Intent i = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar Rutina
        android.widget.ImageView imageView = (android.widget.ImageView) findViewById(R.id.buttonClose);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor and the countdown is paused while
                // it is open; its continue choice only dismisses it, so the user resumes with the
                // Continue button.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView imageViewShare = (android.widget.ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text message through the system chooser after pausing the
                // countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Run
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager must exist before any listener runs, because the listeners and
        // onCountdownFinish call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of 35000 ms. Each tick shows whole seconds left (34999 ms shows "34")
        // and sets progress to ms / 350, falling from 100 to 0. A tick that finds either flag set
        // cancels the timer instead.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualiza el tiempo en millisUntilFinished
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausa o cancela el temporizador
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded up front and reloaded each time one is closed, so an ad can
        // be shown from the exit dialog.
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
        // Restarts the GIF on each return to the screen, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the Continue click reuses its logic: cleared flags, a new timer from
            // timeRemaining and the spoken resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption, and it is cancelled here at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Mostrar mensaje de confirmación para salir
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from both timers' onFinish. It clears the bar, plays the whistle when "pito" is on
     * (default on), speaks the next exercise when "voz" is on and opens Pause_10 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
        if(sharedPref.getBoolean("voz", true)) {
            String utext = getResources().getString(R.string.pausa);
            String utext1 = ejercicioNext;
            ttsManager.initQueue(utext + utext1);
        }
        Intent i = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Untitled window with a transparent background, so only the layout's own shape is
            // visible; tapping outside can cancel it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the workout's class screen, then shows the interstitial only when
                    // the monthly subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));

                    boolean getSubs = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(getSubs){
                        boolean getSubs1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(getSubs1) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // The timer is stopped so it does not advance to the next exercise after the
                    // user has left.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until Continue is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    private void setUpBottomBanner(){
        // Requests for the banner are tagged with DEVICE_ID through addTestDevice.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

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
        // The banner's resume, pause and destroy follow the activity lifecycle; the null check
        // guards the field assigned in onCreate.
        if(mBottomBanner != null) mBottomBanner.resume();
    }// end

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }// end

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) mBottomBanner.destroy();
    }// end

    /**
     * Shared by onCreate and the interstitial's close listener; each call loads a new ad into the
     * same InterstitialAd, tagged with DEVICE_ID.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
