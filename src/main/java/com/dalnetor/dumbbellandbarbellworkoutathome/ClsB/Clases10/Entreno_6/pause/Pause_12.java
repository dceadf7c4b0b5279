/*
 * Runs a rest screen that shows the next exercise (its title and an animated GIF from assets)
 * while a 60-second countdown runs, then opens MainActivity12 and finishes the activities beneath
 * it. onCreate wires every control and starts the first CountDownTimer. The tick callbacks and all
 * buttons share the isPaused, isCanceled and timeRemaining fields, so pausing only sets a flag and
 * the running timer cancels itself on its next tick. Continuing builds a new timer from
 * timeRemaining, and onStop/onStart use the same path to resume a countdown that was running when
 * the screen went out of view. Whistle and voice cues depend on default-preference switches, and
 * ads depend on a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags, which is separate from the
     * default preferences read for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Spoken by the left button; it is loaded from the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    /**
     * Passed unchanged to DetailActCls as the "video" extra.
     */
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Every control that interrupts the countdown sets this. A running timer sees it at its next
     * tick, at most 100 ms later, and cancels itself, so pausing never cancels the timer directly.
     */
    private boolean isPaused = false; // Estado inicial
    /**
     * Set when the screen is being left through the skip buttons or the exit dialog; only the
     * continuar handler clears it.
     */
    private boolean isCanceled = false; // Estado inicial
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continuar handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0; // Tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, which tells onStart to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys that were never saved read as false, so an unknown subscription item counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Preparar datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m2_17);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        // Final copies so the anonymous click listeners below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Cabecera
        TextView titulo2 = findViewById(R.id.titulo);
        titulo2.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF name must match a file in assets; if it cannot be opened the IOException is
        // ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the details means onStop finds the countdown already
                // paused and does not arm an automatic resume, so the user must press continuar on
                // return.
                isPaused = true;
                Intent GoDetails = new Intent(Pause_12.this, DetailActCls.class);
                GoDetails.putExtra("titulo", titulo);
                GoDetails.putExtra("desc", desc);
                GoDetails.putExtra("gif", gif);
                GoDetails.putExtra("video", video);
                startActivity(GoDetails);
            }
        });


        //ADMOB Ads and InApps
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the nested checks find, and when it is false the banner is requested.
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


        //BEGIN
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);
        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, and both read
        // as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String sec = "60";
        // Parses to 60, so duracionEjercicio below becomes 60000 ms.
        final int adapter = Integer.parseInt(sec);
        duration = adapter;
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized here, before any initQueue call made by the timer or the buttons.
        ttsManager.init(Pause_12.this);

        final long duracionEjercicio = (duration * 1000);
        //Datos del ejercicio
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_12.this);
            }
        });
//EJECUTAR TIMER
        countDownTimer = new CountDownTimer(duracionEjercicio,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText (String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600: at the start 60000 / 600 = 100, and with
                    // 30000 ms left the bar shows 50. The text shows whole seconds, so 59999 ms
                    // displays 59.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress((progress));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Pausar el temporizador
                }
            }
            // Plays the cues the switches allow, then opens the next workout with no transition.
            // finishAffinity also finishes the activities below this one that share its affinity,
            // so back does not lead back here.
            public void onFinish() {
                //SONIDO
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                //RESET DE BARRA
                progressBar.setProgress(0);
                //CAMBIAR DE PANTALLA
                final Intent j;
                j = new Intent(Pause_12.this,MainActivity12.class);
                startActivity(j);
                overridePendingTransition(0,0);
                Pause_12.this.finishAffinity();
            }
        }.start();

        //BOTONES CENTRAL
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. The countdown is paused
                // here and stays paused if the dialog is only dismissed.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Shown through a chooser; the countdown is paused first and resumes only through
                // continuar.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTONES INFERIOR
        ImageView continuar = findViewById(R.id.continuar);
        // onStart also triggers this handler. It speaks the resume cue, restarts the GIF, clears
        // both flags and replaces the current timer with one running from timeRemaining. The old
        // timer is cancelled first so that two timers never update the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duracionEjercicioRestante = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so with 20000 ms remaining the bar starts at 20000 / 600 = 33
                // rather than full.
                countDownTimer = new CountDownTimer(duracionEjercicioRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress((progress));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Pausar el temporizador
                        }
                    }

                    public void onFinish() {
                        //VOZ
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_12.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        //RESET DE BARRA
                        progressBar.setProgress(0);
                        //CAMBIAR DE PANTALLA
                        final Intent j;
                        j = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(j);
                        overridePendingTransition(0,0);
                        Pause_12.this.finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick and onStop does
                // not arm a resume. This screen then ends with plain finish() rather than
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                final Intent j;
                // Left goes back to MainActivity11, while right (below) goes forward to
                // MainActivity12, the same target as the timer's finish.
                j = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(j);
                overridePendingTransition(0,0);
                Pause_12.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                final Intent j;
                j = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(j);
                overridePendingTransition(0,0);
                Pause_12.this.finish();
            }
        });

        //Interticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so a new interstitial is requested once the previous one has
        // been shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so the exit dialog can have an ad ready.
        requestNewInterstitial();
    }

    /**
     * Also runs right after onCreate, when resumeOnStart is false, so then only the GIF starts.
     * After onStop interrupted a running countdown, it clicks continuar to rebuild the timer from
     * timeRemaining, which also speaks the resume cue if voice is on.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is armed for auto-resume; a screen the user had
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown like the close
        // button does.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //ADS
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * DEVICE_ID is registered as a test device on the request; loadAd fetches the ad
     * asynchronously.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner. Its listener callbacks are empty, so loading changes nothing else on the
     * screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestB);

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
        // These null checks let the banner follow the activity lifecycle, pausing, resuming and
        // being destroyed with the screen.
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
     * Builds and shows the exit confirmation in its constructor, so callers only use new. It is
     * cancelable, so back or a touch outside dismisses it just like the close and continue
     * buttons, and the countdown stays paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background shows the layout's own shape instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, then dismisses the dialog and finishes this
                    // activity. isCanceled below stops the countdown at its next tick so it cannot
                    // open MainActivity12 afterwards.
                    startActivity (new Intent(Pause_12.this.getApplicationContext(), Clase10ActivityEntreno6.class));
                    // The interstitial is shown only when the monthly subscription flag is false.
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
