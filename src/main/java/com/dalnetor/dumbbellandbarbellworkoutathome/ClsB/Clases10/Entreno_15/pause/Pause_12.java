/*
 * An Android screen that runs a ten-second get-ready countdown before the next exercise in a
 * workout sequence, showing that exercise's title, a looping GIF and a progress bar that drains as
 * time runs out. onCreate builds a helper CountDownTimer whose ticks update the text and bar; when
 * it finishes it plays a whistle or speaks the exercise name, depending on preferences, then opens
 * MainActivity12. Click handlers, timer callbacks and the onStop/onStart pair share the isPaused,
 * isCanceled, timeRemaining and resumeOnStart fields to stop, resume or abandon the countdown.
 * Banner and interstitial ads load only when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    private TextView textView;
    /**
     * ejercicioName is the exercise shown here and announced on going forward or when time runs
     * out; ejercicio0Name is announced only when the user steps back.
     */
    String ejercicioName, ejercicioDesc, ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Added as a test device to every ad request this screen builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private android.widget.ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value in onTick.
     */
    private int duration;
    /**
     * Once set, the next timer tick cancels the running timer; pressing continue is the only way
     * to clear it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the user left this screen, so onStop will not arm
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick the timer accepted; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags are read from this file, separate from the default preferences that hold
     * the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so ads show unless a purchase flag was written as
     * true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Both names are resolved from string resources, so the spoken text follows the device
        // language.
        ejercicio0Name = getResources().getString(R.string.man_m7_18);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array; if opening or reading fails, the
        // exception is ignored and the view stays without animation.
        InputStream inputStream;
        byte[] bytes;
        try {
            inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        //Ejercicio
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen de fondo
        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick and
        // stays stopped after returning until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent borrarLista = new Intent(Pause_12.this, DetailActCls.class);
                borrarLista.putExtra("titulo",titulo0);
                borrarLista.putExtra("desc",desc0);
                borrarLista.putExtra("gif",gif0);
                borrarLista.putExtra("video",video0);
                startActivity(borrarLista);
            }
        });

        //AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again. With the flag false the banner is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Texto de pausa
        final TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        //TiempoRestante
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, so it is always 10 seconds here.
        String progressDuration = "10";
        duration = Integer.parseInt(progressDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Instanciate the helper class TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms.
        final long milisegundos = duration * 1000;

        //INFO
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_12.this);
            }
        });

        //TiempoRestante
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long l) {

                // Each tick first checks both flags, so a pause or cancel from any handler takes
                // effect within about one tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Maps remaining time to a 0 to 100 scale: with duration 10 the divisor is
                    // 100, so 10000 ms gives 100, 4500 ms gives 45 and 99 ms gives 0.
                    int segundos = (int) (l/(duration * 10));
                    progressBar.setProgress(segundos);
                    // Saved only on ticks that are accepted, so after a pause timeRemaining is the
                    // last value displayed.
                    timeRemaining=l;
                } else {
                    // The timer cancels itself from inside its own callback instead of being
                    // cancelled by the click handler.
                    this.cancel();
                }
            }

            public void onFinish() {
                // Both the whistle and voice preferences default to on when unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent mainActivity12 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(mainActivity12);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the previous and next buttons, which close only this one.
                finishAffinity();
            }
        };countDownTimer.start();

        //Cerrar actividad
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog pauses the countdown; closing the dialog does not resume it.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser with a plain-text store link; the countdown pauses as
                // it leaves the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resume announcement is spoken before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer's length is whatever was left at the last accepted tick, so a
                // pause at 6.3 s resumes near 6300 ms, not from the start.
                final long milisegundos = timeRemaining;

                // The old timer is cancelled first so two timers never tick against the same view
                // and fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only with the shorter starting
                // length.
                countDownTimer = new CountDownTimer(milisegundos, 100) {

                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int segundos = (int) (l/(duration * 10));
                            progressBar.setProgress(segundos);
                            timeRemaining=l;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_12.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent mainActivity12 = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(mainActivity12);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausa
        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer notices it on its next tick and
                // cancels itself, and timeRemaining keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String preparate = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(preparate);
                }
            }
        });

        //Previo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the running timer and keeps onStop
                // from scheduling an automatic resume as this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent mainActivity11 = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(mainActivity11);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to the next exercise, with the
                // same announcement as a natural finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent mainActivity12 = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(mainActivity12);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is created and loaded now so it can be shown if the user exits through
        // the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                // A closed interstitial cannot be shown again, so a fresh one is requested each
                // time it closes.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The GIF restarts whenever the screen becomes visible. A countdown cut off by onStop resumes
     * by simulating a tap on continue, which rebuilds the timer from timeRemaining.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was still running is marked for automatic resume; one the user paused
     * stays paused after returning.
     */
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it pauses and asks through the exit dialog.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the exit confirmation immediately; the object is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, touching outside it or pressing back dismisses it
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaving starts the routine screen and shows the interstitial only when the monthly
            // flag is false; isCanceled is set before finish so onStop does not arm a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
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
            // Continuing only closes the dialog; the countdown resumes only when the continue
            // button on the main screen is pressed.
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
     * Each request carries the test device id and loads into the same interstitial instance.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The ad listener has empty callbacks, so load results are ignored.
     */
    private void setUpBottomBanner(){
        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
        mBottomBanner.setAdListener(new AdListener(){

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
        // The banner is told when the screen pauses, resumes and is destroyed, so it stops and
        // releases its work with the activity.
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
