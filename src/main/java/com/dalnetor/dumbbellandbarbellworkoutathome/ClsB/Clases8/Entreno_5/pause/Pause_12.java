/*
 * A 60-second get-ready countdown shown before an exercise: it displays the exercise name, an
 * animated GIF read from assets and a fixed picture, and counts down on a text label and a
 * progress bar. When the count reaches zero it may whistle and speak the exercise name, then opens
 * MainActivity12 and finishes the task's activities. The pause, info, share, close and back
 * controls all set isPaused, and each timer tick checks that flag and cancels the timer. Play
 * builds a new timer from timeRemaining, the last value a tick stored, and onStop/onStart use
 * resumeOnStart to pause and resume across leaving the screen. Banner and interstitial ads run
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in the boolean flags and timeRemaining below, which the anonymous
 * listeners and the lifecycle methods read and write.
 */
public class Pause_12 extends AppCompatActivity {

    /**
     * Spoken when the left button returns to MainActivity11.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref; // sonido
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every interrupting control; a running timer sees it on its next tick and cancels
     * itself, so up to 100 ms may pass before it stops.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen for good (left, right, exit), so onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; play restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Test device id added to every ad request below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // AdMod pruebas

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Private preference file (mode 0 is MODE_PRIVATE) that stores the subscription booleans keyed
     * by the SubsActivity ids.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Datos Set Ejercicio anterior
        ejercicio0Name = getResources().getString(R.string.man_m8_1);

        // Datos Ejercicio
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "pepNEunDZx4";

        final TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Gif
        try {
            // The whole GIF is read into memory as bytes, because GifImageView takes a byte array
            // rather than a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // numero de ejercicios
        ImageView ejerImage = (ImageView) findViewById(R.id.ejer12);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter (ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen
        ImageView clases8 = (ImageView) findViewById(R.id.image);
        clases8.setImageResource (R.drawable.clases_b_06);

        // Abrir DetalleEjercicio
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here lets the countdown hold while the detail screen is open; it only
                // continues when play is pressed.
                isPaused = true;
                Intent i = new Intent(Pause_12.this, DetailActCls.class);

                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Pro
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Anuncio
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Barra de Tiempo
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms for the first timer.
        long milisUntilFinished = duration * 1000;

        // Clase8
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog is the whole action; the timer is already paused, and play
                // must be pressed to continue.
                DialogInfoClases8 dbinfoClase = new DialogInfoClases8(Pause_12.this);
            }
        });

        // Ticks every 100 ms, so the label and the bar update ten times a second.
        countDownTimer = new CountDownTimer(milisUntilFinished,100) {

            @Override
            public void onTick(long milisUntilFinished) {

                // Pausing works by cancelling from inside the tick; timeRemaining then keeps the
                // last value that was shown.
                if(isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 59950 ms is shown as 59.
                    textView.setText(String.valueOf(milisUntilFinished/1000));
                    // ms / (duration × 10) gives a percentage of the full length: with 60 s the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (milisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // "pito" and "voz" come from the default preferences and count as true when they
                // were never set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent sig = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(sig);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity12 does not return to this countdown.
                finishAffinity();

            }
        }.start();

        // Close button
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Close opens the exit confirmation and pauses the countdown; dismissing the
                // dialog leaves the countdown paused.
                DialogCerrarRutina dialogSalir = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Share button
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Share
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Sends a fixed plain-text message through the system chooser; the countdown is
                // paused first, since the user leaves the screen.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Play
        ImageView playButton = (ImageView) findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the continue phrase when voice is on, before the countdown restarts.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so that two timers never tick at once and write the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored remainder: paused at 42300 ms, the label shows 42 and
                // the bar 70 (42300/600 truncated).
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    @Override
                    public void onTick(long milisUntilFinished) {

                        // Same tick and finish logic as the first timer; a change to one must be
                        // made in the other.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(milisUntilFinished/1000));
                            int progress = (int) (milisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = milisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent sig = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(sig);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // Pause button
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick and keeps
                // timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Izquierda
        ImageView izqButton = (ImageView) findViewById(R.id.left);
        izqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so any pending tick cancels the timer and onStop does not arm
                // a resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous exercise screen and speaks its name when voice is on.
                Intent sig = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(sig);
                overridePendingTransition(0,0);
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        // Derecha
        ImageView derButton = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity12 directly, with no whistle.
        derButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent sig = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(sig);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // AdMod
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new ad after each close so that a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio al cerrar
                requestNewInterstitial();
            }
        });

        requestNewInterstitial(); // anuncio
    }

    // objeto para gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by running the play handler, which also speaks the continue phrase when
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    // objeto para gif
    @Override
    protected void onStop() {
        super.onStop();
        // Arms the resume only if the countdown was running; a countdown the user had paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, and timeRemaining keeps the
            // last remainder for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogSalir = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Each request adds the test device id; the builder creates a new request for every load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test movil
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; called only for users without the monthly flag.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test movil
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
     * Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed along
     * with the screen.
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

    /**
     * Creating an instance builds and shows the exit dialog; the object keeps no state of its own.
     */
    private class DialogCerrarRutina  {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back dismisses it, leaving the countdown paused
            // until play.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown still
            // needs play to resume.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cerrar
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno5.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    }else {
                        // Mostrar anuncio
                        mInterstitialAd.show();
                    }

                    // Set before finish so onStop does not arm a resume for a screen that is
                    // closing.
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
