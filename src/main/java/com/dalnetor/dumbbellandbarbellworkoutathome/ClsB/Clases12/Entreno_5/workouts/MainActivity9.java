/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and an animated
 * GIF from assets, counts 35 seconds down on a text label and a progress bar, and then moves on to
 * the next rest screen. The countdown is driven by a shared CountDownTimer field and the isPaused
 * and isCanceled flags: each tick checks both flags and cancels its timer once either is set, and
 * the last unpaused tick is saved in timeRemaining so the continue button and onStart can build a
 * fresh timer from it. The navigation buttons, the finished countdown and the exit dialog each
 * leave through startActivity followed by finish. Voice cues go through TTSManager and the whistle
 * through SoundPool when the default preferences allow them, and ads are shown only when the
 * monthly subscription flag in a private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    /**
     * Created in onCreate after the click listeners are registered; every voice cue path queues
     * speech on it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, exit dialog, back key and navigation actions. The next timer
     * tick sees it and cancels the timer, so the countdown freezes at the last saved
     * timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, by the navigation buttons and the dialog exit;
     * only the continue button clears it. Like isPaused, it stops the running timer at its next
     * tick and keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Passed to every ad request built here as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left at the last tick that ran unpaused. It starts at 0 and is the starting
     * length of each timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart restarts the
     * count once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;
    /**
     * Default preferences, read for the "voz" and "pito" switches, which both count as on when
     * never saved.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set once in onCreate. The name is spoken when going back, the next text is spoken when going
     * forward or finishing, and the first four are handed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //-------------------Para usar Subscripcion------------------------//
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads the private preference file (mode 0) that holds the subscription flags, separate from
     * the default preferences in sharedPref.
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
     * Returns false when the key was never saved, so a user with no stored flag is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //-------------------Para usar Subscripcion------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Texts come from resources and follow the device language; the GIF name refers to a file
        // in the assets folder.
        ejercicioName = getResources().getString(R.string.barra_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_5);
        ejercicioGif = "barra_m7_5.gif";
        ejercicioVideo = "uzgmDpCYrDU";
        ejercicioNext = getResources().getString(R.string.barra_m7_22);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory and handed to the view as bytes. If the asset
            // cannot be opened, the exception is caught, no animation is set, and the countdown
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


// ---------------------------------------INICIO BOTON INFO -------------------------------------------------
        final String titulo = ejercicioName;
        // Final locals captured by the info listener; they hold the values assigned above.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView mostrarHerramientas = (ImageView) findViewById(R.id.ejer9);
        mostrarHerramientas.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. On return the timer does not
                // restart by itself, because onStop finds isPaused already true and leaves
                // resumeOnStart false, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
// ---------------------------------------FIN BOTON INFO -------------------------------------------------

// ---------------------------------------INICIO LLAMO LOS AJUSTES Y SONIDOS DE APLICACION -------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
//duración del ejercicio en segundos
        duration = Integer.parseInt("35");
// ---------------------------------------FIN LLAMO LOS AJUSTES Y SONIDOS DE APLICACION -------------------------------------------------


// ---------------------------------------INICIO BOTON INFO DE CLASE-------------------------------------------------
        ImageView infoRutinaBtn = (ImageView) findViewById(R.id.buttonInfoClases);
        infoRutinaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the routine info pauses the countdown in the same way as the detail
                // screen.
                gifImageView.stopAnimation();
                isPaused = true;
                // MOSTRAR DIALOGO
                DialogInfoClase9Entreno12 infoRutina = new DialogInfoClase9Entreno12(MainActivity9.this);
            }
        });
//---------------------------------------FIN BOTON INFO DE CLASE-------------------------------------------------

// ---------------------------------------INICIO COMPRUEBA SUBSCRIPCION-------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
// ---------------------------------------FIN COMPRUEBA SUBSCRIPCION-------------------------------------------------

        // ---------------------------------------INICIO BOTON CONTINUAR -------------------------------------------------
        ImageView continuarBtn = (ImageView) findViewById(R.id.continuar);
        continuarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Snapshot of the value from the last unpaused tick. If no tick has stored a value
                // yet, it is the initial 0.
                long timeRemainingCopy = timeRemaining; // create a copy of timeRemaining

                // Cancelling the previous timer first keeps two timers from ticking at once and
                // both reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks come every 100 ms. Seconds are truncated: 12 345 ms left shows 12.
                        // Progress is ms / (duration * 10); with duration 35 that is ms / 350, so
                        // 35 000 ms gives 100, 17 500 gives 50 and 349 gives 0.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // save current time remaining
                        } else {
                            // A tick that finds the screen paused or left cancels this timer, so a
                            // pause takes effect within one tick and timeRemaining keeps its last
                            // unpaused value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

// ---------------------------------------INICIO SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------

                if (sharedPref.getBoolean("voz", true)) {
                    // The resume phrase is queued only when the voice preference is on.
                    String TTStxt = getResources().getString(R.string.sn_weiter);
                    String TTS = TTStxt;
                    ttsManager.initQueue(TTS);
                }

// ---------------------------------------FIN SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------
            }
        });
        // ---------------------------------------FIN BOTON CONTINUAR -------------------------------------------------

// ---------------------------------------INICIO BOTON PAUSAR-------------------------------------------------
        ImageView pausarBtn = (ImageView) findViewById(R.id.pausa);
        pausarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer itself stops at its next tick once isPaused is set below, not here.
                gifImageView.stopAnimation();
// ---------------------------------------INICIO SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String TTStxt = getResources().getString(R.string.sn_pause);
                    String TTS = TTStxt;
                    ttsManager.initQueue(TTS);
                }

// ---------------------------------------FIN SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------
                isPaused = true;
            }
        });
        // ---------------------------------------FIN BOTON PAUSAR -------------------------------------------------

// ---------------------------------------INICIO BOTON ATRAS -------------------------------------------------

        ImageView MotionVATRAS = (ImageView) findViewById(R.id.left);
        MotionVATRAS.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself at its next tick and
                // onStop does not arm a resume while the screen closes.
                isPaused = true;
                isCanceled = true;

// ---------------------------------------INICIO SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String TTStxt = getResources().getString(R.string.pausa);
                    // The pause phrase is joined to the exercise name with no separator, so any
                    // spacing must come from the resource text.
                    String TTS = TTStxt + ejercicioName;
                    ttsManager.initQueue(TTS);
                }

// ---------------------------------------FIN SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0, 0 removes the switch animation, and finish drops this screen so the
                // back stack does not keep it.
                overridePendingTransition(0, 0);
                finish();
            }
        });
// ---------------------------------------FIN BOTON ATRAS -------------------------------------------------


// ---------------------------------------INICIO BOTON ADELANTE -------------------------------------------------

        ImageView MotionADE = (ImageView) findViewById(R.id.right);
        MotionADE.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same shutdown as the back button, but the next exercise is announced and the
                // target is Pause_10.
                isPaused = true;
                isCanceled = true;
// ---------------------------------------INICIO SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------
                if (sharedPref.getBoolean("voz", true)) {
                    String TTStxt = getResources().getString(R.string.pausa);
                    String TTS = TTStxt + ejercicioNext;
                    ttsManager.initQueue(TTS);
                }

// ---------------------------------------FIN SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
// ---------------------------------------FIN BOTON ADELANTE -------------------------------------------------


// ---------------------------------------INICIO BOTON SALIR -------------------------------------------------
        ImageView salirbtn = (ImageView) findViewById(R.id.buttonClose);
        salirbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MOSTRAR DIALOGO cerrar rutina
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
// ---------------------------------------FIN BOTON SALIR-------------------------------------------------

// ---------------------------------------INICIO COMPARTIR -------------------------------------------------
        ImageView infoShareBtn = (ImageView) findViewById(R.id.buttonShare);

        infoShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before handing a plain text message to the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });
// ---------------------------------------FIN COMPARTIR-------------------------------------------------

// ---------------------------------------INICIO CONTADOR -------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Set up before the first timer starts, so cues from onCountdownFinish and the buttons can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35 000 ms for the first timer.
        long durationMillis = duration * 1000;

        // Same tick and finish logic as the continue button's timer, but this one starts from the
        // full duration as soon as the screen is created.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // save current time remaining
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

// fOR INTERTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After each close another ad is requested, so one can be ready for a later show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        // FOR INTERTITIAL
    }

    /**
     * On the first start resumeOnStart is false, so only the animation starts. After onStop has
     * interrupted a running count, performClick reuses the continue handler to restart from
     * timeRemaining and speak the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is remembered for resuming. If the user had
        // already paused or left, the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key opens the exit dialog and pauses instead of closing the screen; leaving is up
     * to the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from a timer's onFinish. The bar is set to 0 explicitly rather than relying on the
     * last tick's value.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
// ---------------------------------------INICIO SABER SI EL PITO ESTA ACTIVADO -------------------------------------------------
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            // play whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }
// ---------------------------------------FIN SABER SI EL PITO ESTA ACTIVADO -------------------------------------------------

// ---------------------------------------INICIO SABER SI LA VOZ ESTA ACTIVADA -------------------------------------------------
        if (sharedPref.getBoolean("voz", true)) {
            String TTStxt = getResources().getString(R.string.pausa);
            String TTS = TTStxt + ejercicioNext;
            ttsManager.initQueue(TTS);
        }

        // A finished countdown takes the same route as the forward button, without the pause
        // flags, because this timer has already ended.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds a dialog with no title and a transparent background from its constructor. As an inner
     * class, its buttons can reach this activity's fields, ads and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, as the close and continue
            // buttons do. None of these restarts the countdown, which stays paused until the
            // screen's continue button is used.
            dialog.setCancelable(true);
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
                    // Opens the routine screen, then shows the interstitial loaded in onCreate to
                    // users without the monthly flag.
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, Clase12ActivityEntreno5.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled stops any timer still ticking and keeps onStop from arming a
                    // resume before finish closes this screen.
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


    /**
     * Builds a request carrying the test device id and loads the banner. The attached listener's
     * callbacks do nothing, so loading has no side effect here.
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
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity's own lifecycle calls.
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
     * Each request carries the test device id. It is called at startup and after each close of the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
