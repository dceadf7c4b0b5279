/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, counts down 35 seconds
 * with a progress bar and a seconds label, and when the count ends or the forward arrow is pressed
 * it opens Pause_12; the back arrow opens Pause_11 instead. Every control pauses or restarts the
 * countdown through the shared flags isPaused and isCanceled, which each tick checks before
 * touching the UI, and continuing builds a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to halt the timer while the screen is hidden and restart it afterwards. Ads appear
 * only when the monthly subscription flag is false, and voice and whistle cues follow the "voz"
 * and "pito" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preference file (mode 0) that holds the subscription booleans, separate from the
     * default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never stored, so ads are shown unless a purchase flag was
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String savedItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(savedItem, false);
    }
    /**
     * commit writes synchronously, so a later read of the same key in this process sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String savedItem, boolean value) {
        getPreferenceEditObject().putBoolean(savedItem, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer at its next tick. isCanceled also marks that the screen is leaving,
     * so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as last recorded by a tick. It starts at 0 and is the start value for
     * every timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. The tick code also divides by duration * 10 to scale the
     * progress bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory because GifImageView decodes from a byte array. On
        // IOException the view stays blank while the timer still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture the exercise details.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio_actual = findViewById(R.id.ejer11);
        ejercicio_actual.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means that after the detail screen closes, onStop has seen isPaused
                // true and left resumeOnStart false, so the user must press continue to restart.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A duration of 35 gives a countdown of 35000 ms further down.
        String duration_string = "35";
        duration = Integer.parseInt(duration_string);

        ImageView button_info = findViewById(R.id.buttonInfoClases);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno11 dialog = new DialogInfoClase9Entreno11(MainActivity11.this);
            }
        });

        ////BANNER///////////BANNER///////////BANNER///////////BANNER///////////BANNER///
        //***********************Inicializamos la lógica de anuncios*****************//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // setUpBottomBanner runs only when the monthly flag is false. The inner checks only set
        // GONE again, so the banner depends on the monthly flag alone.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{ setUpBottomBanner(); }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers never tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time with a 100 ms tick, so a pause
                // loses at most one tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing is cooperative: the flag is noticed at the next tick and the
                        // timer cancels itself, leaving timeRemaining at its last value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With 35 s, 35000 / 350 gives 100 at the start and 17500 / 350 gives
                            // 50 at the halfway point, so the progress value is the percentage of
                            // time left.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice cue is on by default when "voz" was never set.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String Texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Texto);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String Texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Texto);
                }
                // The flag is set after the voice prompt. The running timer cancels itself on its
                // next tick.
                isPaused = true;
            }
        });

        ImageView buttonAtras = findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // arrange a resume once finish() hides this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String Texto = getResources().getString(R.string.pausa);
                    String EjercicioActivity = ejercicioName;
                    ttsManager.initQueue(Texto + EjercicioActivity);
                }
                Intent intent11 = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent11);
                // Zero animation resources make the switch instant.
                overridePendingTransition(0, 0);   ///Animación de entrada y salida
                finish();
            }
        });

        ImageView buttonAdelante = findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling as the back arrow, but it opens Pause_12, the same screen the
                // natural end of the countdown opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String Texto = getResources().getString(R.string.pausa);
                    String EjercicioActivity = ejercicioNext;
                    ttsManager.initQueue(Texto + EjercicioActivity);
                }
                Intent intent11 = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent11);
                overridePendingTransition(0, 0);   ///Animación de entrada y salida
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it. Its continue button only dismisses, so the timer
                // stays paused until the on-screen continue button is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so it exists before any click listener above can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic widened to long: 35 * 1000 = 35000 ms.
        long temps_countdown = duration*1000;

        // First countdown, started immediately from the full duration. Its callbacks match the
        // timer built by the continue button.
        countDownTimer = new CountDownTimer(temps_countdown, 100) { // adjust count down internal according to you

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading when an ad closes keeps an interstitial loading for the next show() call. The
        // call just after this loads the first one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the timer is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which cancels any old timer, builds a new one from
            // timeRemaining and plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown was actually running. It cancels at once instead of waiting
        // for a tick, and records that onStart must resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key asks for confirmation through the close dialog instead of finishing the
        // screen, and it pauses the countdown meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor: building an instance wires up the buttons and shows
     * the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar. setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir. setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Opens the workout screen, shows the interstitial only when the monthly flag
                    // is false, then cancels the countdown and closes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar. setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer is running. Progress is set to 0 because the last
     * tick can leave a small non-zero value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String Texto = getResources().getString(R.string.pausa);
            String EjercicioActivity = ejercicioNext;
            ttsManager.initQueue(Texto + EjercicioActivity);
        }

        // The natural end of the countdown leads to the same pause screen as the forward arrow.
        Intent intent11 = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent11);
        overridePendingTransition(0, 0);   ///Animación de entrada y salida
        finish();

    }


    /**
     * Called only for non-subscribers. The ad request includes the test device ID, and the
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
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
        // The banner's own resume, pause and destroy calls follow the activity lifecycle. The null
        // checks cover a layout without this view.
        if (this.mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null)
            mBottomBanner.destroy();
    }
    /**
     * Builds a fresh request each time, because both the first load and every reload after
     * onAdClosed go through here.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
