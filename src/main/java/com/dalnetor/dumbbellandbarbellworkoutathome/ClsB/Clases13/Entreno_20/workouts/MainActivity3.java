/*
 * Runs one timed exercise screen. onCreate loads the exercise text and an animated GIF from
 * assets, wires the control buttons and starts a 35-second countdown whose ticks update a seconds
 * label and a progress bar. Pausing works through the shared isPaused and isCanceled flags: any
 * tick that sees either flag cancels its timer, while timeRemaining keeps the last ticked value so
 * the continue button can build a new timer from there. Finishing the countdown or pressing next
 * opens Pause_4, back opens Pause_3, and leaving through the close dialog opens
 * Clase13ActivityEntreno20. The banner and interstitial ads are skipped when the monthly
 * subscription key in PREF_FILE is true, and speech and whistle cues follow the "voz" and "pito"
 * default preferences, both true when unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; its own finish() ends every exit path, so none of them returns
 * here.
 */
public class MainActivity3 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Stays null until near the end of onCreate; click handlers and onCountdownFinish call it with
     * no null check and rely on onCreate having completed first.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the exercise in seconds; it also serves as the divisor base that maps remaining
     * milliseconds onto a 0–100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * A true value in either isPaused or isCanceled makes the next running tick cancel the timer,
     * so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; continue restarts from this value, so at most
     * one interval of progress is lost on a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes automatically just in
     * that case.
     */
    private boolean resumeOnStart = false;
    /*Poner nombre de ejercicio*/
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription keys live in this file, separate from the
     * default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*Poner valores al ejercicio*/
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.man_m3_15);

        ImageView mCoverImageView = (ImageView) findViewById(R.id.image);
        mCoverImageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // If reading the asset fails, the empty catch leaves the GIF view blank while the
            // timer and buttons still work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio3 = (ImageView) findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutInfo3 = (LinearLayout) findViewById(R.id.info);
        layoutInfo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is set before the detail screen covers this one, onStop does
                // not arm resumeOnStart, and the timer stays paused on return until continue is
                // tapped.
                isPaused = true;
                Intent j = new Intent(MainActivity3.this, DetailActCls.class);
                j.putExtra("titulo", title);
                j.putExtra("desc", desc);
                j.putExtra("gif", gif);
                j.putExtra("video", video);
                startActivity(j);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(MainActivity3.this);
            }
        });

        /*Bottom banner obligatorio*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides here: when it is true the banner is hidden whatever the
        // inner checks find, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribe monthly item
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();

        /*boton continuar*/
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar gif, pause, timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Obtener el tiempo restante del temporizador
                long remaining = timeRemaining;
                // Reanudar el temporizador desde el tiempo restante
                if (countDownTimer != null) {
                    // Cancels the previous timer so that two timers never tick together or both
                    // reach onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration*10 = 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50, matching a progress bar with the default maximum of 100.
                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        } else {
                            // Cancelling from inside onTick stops this timer for good; only
                            // continue creates a new one.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voice
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        /*boton pausar gif, timer*/
        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // pause
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Set after the spoken cue; the running timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        /*boton back*/
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the timer, and isCanceled also keeps onStop from arming an
                // automatic resume while this screen finishes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(text+next);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*boton next*/
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Siguiente voz
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text+next);
                }
                // Same destination as a natural finish of the countdown, so skipping behaves like
                // completing the exercise.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*boton cerrar rutina*/
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown on construction; the GIF and timer pause while it is open.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so it drains from the opposite side as the
        // percentage falls.
        progressBar.setRotation(180);

        textView  = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached, but before any of them can run, because clicks
        // are only delivered once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        /* Lets start the CountDownTimer now, parametres are:
         duration, interval, and inner code of onTick and onFinish */

        int timerDuration = duration*1000; // duration in milliseconds

        // onTick writes to textView and progressBar, so both must be looked up above before this
        // timer starts.
        countDownTimer = new CountDownTimer(timerDuration,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf( millisUntilFinished/1000));
                    int percentage =(int)( millisUntilFinished/(duration*10) );
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each close so the next exit through the dialog has one ready.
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
        // Restarts only the GIF; the timer resumes only through the flag check below.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which restarts the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is already paused or cancelled is left alone, so leaving while paused keeps
        // it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        /* CLOSE BUTTON */
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar explicitly, because the last tick can leave it slightly above zero.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        // Ends the exercise the same way as the next button, with no transition animation.
        Intent intent = new Intent(this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*Bottom banner obligatorio*/
    private void setUpBottomBanner() {
        // Every banner request includes DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Set a listener to know the status of the Ad load
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /*Bottom banner obligatorio*/
    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls are forwarded only when the view was found in onCreate.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called once from onCreate and again after every close, so show() in the dialog only has
        // an ad after a load has completed.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine. Its constructor builds the dialog and shows it
     * at once, so callers only need to create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touching outside or pressing back leaves isPaused true, so the timer
            // stays stopped until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bt1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bt2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bt3 = (Button) dialog.findViewById(R.id.buttonContinuar);

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog only; the paused state set by the caller remains.
                    dialog.dismiss();
                }
            });

            /*boton salir*/
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen is finished below. Only isCanceled stops its timer.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                    // As with the banner, the interstitial is skipped whenever the monthly key is
                    // true, and the inner checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Subscribe monthly item
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                /* No anuncio */
                            }
                        }
                    } else /* anuncio a mostrar */
                        mInterstitialAd.show();

                    // Prevents onStop from scheduling a resume during finish(); isPaused is
                    // already true from opening the dialog.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            /*boton continuar*/
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the exercise resumes when the continue button on
                    // the screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
