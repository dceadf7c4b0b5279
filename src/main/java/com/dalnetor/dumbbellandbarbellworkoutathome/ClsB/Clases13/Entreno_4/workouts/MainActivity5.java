/*
 * Runs one timed exercise of a workout: it shows the exercise's animated GIF and name, counts down
 * 35 seconds on a text field and a progress bar, then whistles, speaks, and hands off to the
 * Pause_6 screen. The pause, continue, info, share and close buttons all set the shared
 * isPaused/isCanceled flags, and both countdown timers read those flags on every tick to stop
 * themselves. timeRemaining carries the last ticked value from one timer to the next, so resuming
 * continues where it stopped. onStop and onStart use resumeOnStart to pause a running countdown
 * while the screen is hidden and restart it on return. Banner and interstitial ads are loaded only
 * when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    //CALLBACK
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //TIMER EJERCICIO
    private int duration;

    //ANUNCIOS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Test device id passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //PREFERENCIAS DE SONIDO/VOZ
    private SharedPreferences sharedPref;

    //LIBRERÍA TEXTO A VOZ
    private TTSManager ttsManager = null;

    //LIBRERÍA GIF ANIMADO
    private GifImageView gifImageView;

    //PAUSA ANIMACIONES
    private boolean isPaused = false;
    /**
     * isPaused stops the countdown temporarily; isCanceled is also set when the screen is being
     * left, so onStop will not arrange a resume.
     */
    private boolean isCanceled = false;

    //AYUDAS COUNTDOWN TIMER
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last remaining time seen by a tick, in milliseconds; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and consumed once by onStart to restart it.
     */
    private boolean resumeOnStart = false;

    //******************************************************************************
    public static final String PREF_FILE = "MyPrfDB";

    // Get the sharedPreferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags and is not the default
        // preferences file read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Preference value
    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false when the item was never stored, so a user with no saved subscription is
        // treated as unsubscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean val) {
        // commit writes synchronously, so the flag is stored before this call returns.
        getPreferenceEditObject().putBoolean(item, val).commit();
    }
    //********************************************************************************

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Info Gif
        ejercicioName = getResources().getString(R.string.man_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_7);
        ejercicioGif = "man_m7_7.gif";
        ejercicioVideo = "bvKir2bya_U";

        //CallBack Gif
        ejercicioNext = getResources().getString(R.string.man_m7_22);

        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_04);

        //Nombre Gif
        TextView ejercicioTexto = findViewById(R.id.titulo);
        ejercicioTexto.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        //Load Method Gif
        try {
            // Reads the whole GIF asset into memory because GifImageView takes a byte array; if
            // the asset can't be opened, the IOException is swallowed and the screen works without
            // the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Local copies are effectively final, which lets the anonymous click listener below
        // capture them.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        final ImageView infoejercicio = findViewById(R.id.ejer5);
        infoejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoejer4 = findViewById(R.id.info);
        // Opening the details pauses both the GIF and the countdown; the countdown only restarts
        // when the continue button is pressed.
        infoejer4.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                //Pausa Gif Animation
                gifImageView.stopAnimation();
                isPaused = true;

                //accion que se ejecuta al presionar
                Intent i = new Intent (MainActivity5.this, DetailActCls.class);
                //Información para añadir a la pantalla de Detail Activity
                i.putExtra("titulo",titulo);
                i.putExtra("desc",desc);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //Inicializar Datos de Sonido/Voz (Preferencias) - Cuenta Atrás Inicio Ejercicio Form
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String timer_time = "35";
        // Fixed at 35 seconds; FORM_DURATION below becomes 35000 ms.
        duration = Integer.parseInt(timer_time);

        ImageView sets = findViewById(R.id.buttonInfoClases);
        sets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        //ANUNCIOS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: if it is true the banner is hidden whatever
        // the other two flags hold, and if it is false the banner is loaded.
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

        //Countdown Ejercicio
        final ImageView continuar = findViewById(R.id.continuar);
        // Resuming clears both flags before the new timer starts, because the timer's onTick
        // cancels itself whenever either flag is set.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each resume builds a new timer. The previous one is cancelled first, so only
                // one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: 35000 / 350 = 100 at the start, 17500 /
                            // 350 = 50 halfway, so the bar reads as a percentage of time left.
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

                // Voice prompts default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String resumeWord = getResources().getString(R.string.sn_weiter);
                    String sampleText = resumeWord;
                    ttsManager.initQueue(sampleText);
                }
            }
        });

        //Pausa Ejercicio -----------------------
        final ImageView pause = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer notices it on its next tick (within 100
        // ms) and cancels itself, leaving timeRemaining at its last value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseWord = getResources().getString(R.string.sn_pause);
                    String sampleText = pauseWord;
                    ttsManager.initQueue(sampleText);
                }
                isPaused = true;
            }
        });

        final ImageView pausePrev = findViewById(R.id.left);
        // Going back sets both flags, so the timer stops and onStop does not schedule a resume; it
        // announces the current exercise and replaces this screen with Pause_5.
        pausePrev.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Mensaje de Voz Cuenta Atrás
                    String txtPausa = getResources().getString(R.string.pausa);
                    String nextExer = ejercicioName;
                    String sampleText = txtPausa + nextExer;
                    ttsManager.initQueue(sampleText);
                }

                // Passing zero animations to overridePendingTransition makes the switch instant;
                // finish removes this exercise from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView pauseNext = findViewById(R.id.right);
        // Skipping forward follows the same path as a finished countdown: it announces the next
        // exercise and replaces this screen with Pause_6.
        pauseNext.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Mensaje de Voz Cuenta Atrás
                    String txtPausa = getResources().getString(R.string.pausa);
                    String nextExer = ejercicioNext;
                    String sampleText = txtPausa + nextExer;
                    ttsManager.initQueue(sampleText);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar Rutina -------------------
        ImageView cerrarJuego = findViewById(R.id.buttonClose);
        // The dialog only offers to exit; if the user stays, the countdown remains paused until
        // continue is pressed.
        cerrarJuego.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartirButton = findViewById(R.id.buttonShare);
        // Sharing pauses the exercise first, because the chooser covers the screen.
        compartirButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String mensaje = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,mensaje);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created here, after all the listeners have been registered, but
        // before any of them can run, since clicks arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final int FORM_DURATION = duration * 1000; // en milisegundos

        // First countdown of the exercise, with a 100 ms tick; pressing continue later replaces it
        // with a timer built from timeRemaining.
        countDownTimer = new CountDownTimer( FORM_DURATION, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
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

        //Anuncio Intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so one is loading or ready
        // for the next exit.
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
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is false, so only a countdown
        // interrupted by onStop is restarted, by clicking continue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended; an exercise that was already
        // paused or is being left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished here, only the exit
        // dialog is shown and the exercise paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog from its constructor; callers keep no reference, and the
     * buttons work through the dialog captured by their listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context Context) {
            final Dialog dialog = new Dialog(Context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it, which has the same effect
            // as continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salirDialogo = dialog.findViewById(R.id.buttonSalir);
            Button continuarDialogo = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exiting opens the workout list, shows the interstitial to users without the monthly
            // flag, and finishes this activity.
            salirDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes any running timer cancel itself on its next tick,
                    // so onCountdownFinish cannot start Pause_6 after exiting.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached when a timer runs to zero without being cancelled: it clears the bar, plays the
     * whistle if "pito" is on (on by default), announces the next exercise, and moves to Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Mensaje de Voz Cuenta Atrás
            String txtPausa = getResources().getString(R.string.pausa);
            String nextExer = ejercicioNext;
            String sampleText = txtPausa + nextExer;
            ttsManager.initQueue(sampleText);
        }

        // The next screen is started before finish, so this exercise is replaced rather than
        // stacked.
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //ANUNCIOS GOOGLE ADMOB
    private void setUpBottomBanner() {
        // Banner ads are only requested from onCreate, when the monthly subscription flag is
        // false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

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
        // The banner view is checked for null because the lifecycle calls run independently of
        // onCreate's ad setup; pause, resume and destroy follow the activity's own lifecycle.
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

    //Anuncio Intersticial
    private void requestNewInterstitial() {
        // Loads the interstitial asynchronously; show in the exit dialog displays it only if
        // loading has finished by then.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
