/*
 * Runs one timed exercise screen: it loops an exercise GIF from the app assets, counts down 35
 * seconds on a 100 ms timer that drives a seconds label and a reversed progress bar, then cues a
 * whistle and speech and opens Pause_8. The timer is never stopped from outside by the buttons;
 * they set the shared isPaused and isCanceled flags, and the running timer cancels itself on its
 * next tick. The continue button starts a fresh timer from timeRemaining, and onStop and onStart
 * use resumeOnStart to pause and resume around the activity going out of view. The bottom banner
 * and the exit interstitial appear only when none of the three subscription flags is set in the
 * MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity that owns the countdown state, the spoken and whistle cues, and the exit dialog for
 * this exercise.
 */
public class MainActivity7 extends AppCompatActivity {

    /**
     * Created at the end of onCreate; click handlers can only run after onCreate returns, so they
     * always find it set.
     */
    private TTSManager ttsManager = null;
    /**
     * True once the user pauses or leaves; a running timer sees it on its next tick and cancels
     * without saving a new time.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so a timer still ticking after finish() stops itself.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; this is the start value for the
     * timer built by the continue button. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, so onStart resumes just that case and
     * not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it scales both the timer length and the progress bar value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Preference file that holds the subscription flags read below, opened in mode 0 (private to
     * the app).
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been written, so a user with no stored flag is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
                                               
        // The next-exercise text uses the same string as this exercise's name, so the next button
        // and the finish cue speak this name.
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView ID = (ImageView) findViewById(R.id.image);
        ID.setImageResource(R.drawable.clases_b_09);

        TextView TE = (TextView) findViewById(R.id.titulo);
        TE.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened or read, the view stays empty and the screen carries on.
        InputStream gifInputStream = null;
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifInput = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifInput);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can send these values as extras to the
        // detail screen.
        final String  titu = ejercicioName ;
        final String  des = ejercicioDesc ;
        final String  g = ejercicioGif ;
        final String  v = ejercicioVideo ;

        ImageView ID7 = (ImageView) findViewById(R.id.ejer7);
        ID7.setImageResource(R.drawable.ic_tool_8);

        // Pausing before opening the detail screen means onStop will not set resumeOnStart, so on
        // return the countdown waits for the continue button.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //======================= Configuración de preferencias ==============
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del ejercicio 35 seg
        int seconds = Integer.parseInt("35");
        // Example: 35 seconds gives 35000 ms for the timer and a progress divisor of 350.
        this.duration = seconds;

        // Shows the info dialog and pauses the countdown; nothing here resumes it.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity7.this);
            }
        });

        //Anuncio Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Boton Continuar
        ImageView buttonSinglePlayer = (ImageView) findViewById(R.id.continuar);
        // Also triggered by onStart through performClick, so this handler is the single path for
        // resuming.
        buttonSinglePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last remaining time recorded by a running tick. The earlier
                // timer is cancelled first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button never stops the timer directly; the flags make it
                        // cancel itself on its next tick, up to 100 ms later. timeRemaining is not
                        // updated on that tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            //Para el progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so spoken cues play unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(voiceText);
                }
            }
        });

        //Pausa
        ImageView PauseButton = (ImageView) findViewById(R.id.pausa);
        // Stops only the animation here; the countdown stops through the flag on its next tick.
        PauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
                // Set after the spoken cue; timeRemaining keeps the value from the last running
                // tick, which continue resumes from.
                isPaused = true;
            }
        });

        //Boton Back
        ImageView ButtonBack7 = (ImageView) findViewById(R.id.left);
        // Both flags are set so the current timer cancels itself even after finish(), and the next
        // screen is opened without a transition animation.
        ButtonBack7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.pausa) ;
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(voiceText + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Next
        ImageView ButtonNext = (ImageView) findViewById(R.id.right);
        ButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.pausa) ;
                    // Reads the field through the outer instance because the local variable has
                    // the same name.
                    String ejercicioNext = MainActivity7.this.ejercicioNext;
                    ttsManager.initQueue(voiceText + ejercicioNext);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar rutina
        ImageView DialogCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown by constructing it; the countdown stays paused whether the dialog is
        // dismissed or not.
        DialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir String
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before handing text off to the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Configurar el progressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Initialised before the first timer starts, so cues from onCountdownFinish find the
        // speech engine created.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int time = duration;
        // Computed in int and then widened; 35 × 1000 = 35000 fits easily.
        long timeInMillis = time * 1000; // Convertir el tiempo a milisegundos

        // Iniciar el temporizador
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer; both write timeRemaining, which
                // is what a later resume starts from.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds left, e.g. 34999 ms shows 34.
                    textView.setText("" + millisUntilFinished / 1000);
                    //Para el progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Example with duration 35: 35000 / 350 = 100 at the start, 17500 / 350 = 50
                    // halfway, and below 350 ms it reaches 0.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested whenever one closes, so another may be ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First request, made at screen start so an ad can load before the user exits.
        requestNewInterstitial();
    }

    //Para el gif cuando se pausa o detiene
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to view, even when the countdown stays paused.
        gifImageView.startAnimation();
        // Cleared before the click so that path runs only once per interruption.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running is paused here; it is cancelled directly because a stopped
        // activity should not wait for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Back
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen; it pauses and asks through
        // the exit dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Al terminar el tiempo del ejercicio suena un sonido
    private void onCountdownFinish() {
        // Sets 0 explicitly because the last tick may have run with more than 350 ms left and left
        // a non-zero value.
        progressBar.setProgress(0);

        // The "pito" preference defaults to true, so the whistle plays unless the user turned it
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voiceText = getResources().getString(R.string.pausa) ;
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(voiceText + ejercicioNext2);
        }
        // Natural end of the countdown goes to the same pause screen as the next button.
        Intent weiter = new Intent(this, Pause_8.class);
        startActivity(weiter);
        overridePendingTransition(0, 0);
        finish();
    }


    //Llamada del Banner
    private void setUpBottomBanner() {
        // Called only for users with no subscription flag.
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
        // The banner is found in onCreate even when hidden, so its lifecycle calls are forwarded
        // for subscribers too.
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        // Same request form as the bottom banner, used again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Building an instance creates and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context applicationContext) {
            // Uses the activity passed in, so the dialog belongs to this screen's window.
            final Dialog dialog = new Dialog(applicationContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
                        
            ImageView aceptar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cancelar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button NoSalir = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; the countdown stays paused
            // until the user taps continue.
            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Boton Salir del dialogo
            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the routine screen before showing the ad and finishing this activity.
                    startActivity(new Intent(getApplicationContext(),Clase12ActivityEntreno11.class));

                    //Comrpoba si usuario compro la version completa
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else
                    //Muestra el anuncio
                    mInterstitialAd.show();

                    // Only show() belongs to the else branch; these three lines run for
                    // subscribers and non-subscribers alike.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Boton Cancelar del dialogo
            NoSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // show() is called last, after all three buttons have their listeners.
            dialog.show();
        }
    }
}
