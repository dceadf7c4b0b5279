/*
 * Runs a 60-second rest countdown before the next exercise, showing a title string, a GIF read
 * from assets and a draining progress bar. onCreate wires every control and starts a
 * CountDownTimer. Its ticks update the text and bar and record timeRemaining. The pause, info,
 * share, close and back actions set isPaused so that the next tick cancels the timer, and the
 * continuar button builds a new timer from timeRemaining. When a timer finishes it may whistle and
 * speak the exercise name, then opens MainActivity6. The isPaused, isCanceled and resumeOnStart
 * flags are shared by the listeners, the timer callbacks and onStart/onStop, and ads load only
 * when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.Clase5ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Spoken when the left arrow is pressed; here it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name that is read as bytes into the GifImageView and also passed to the detail
     * screen.
     */
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, also the base of the progress formula in both timers, so it
     * must stay nonzero.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Preference file that holds only the subscription booleans; the sound settings are read from
     * the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for an item that was never saved, so a fresh install counts as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    //--- iniciar pausa
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog; like isPaused it makes the
     * next tick cancel the timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Holds millisUntilFinished from the last tick that ran unpaused; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a countdown the user paused by hand
     * stays paused after the activity comes back.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m8_9);

        ejercicioName = getResources().getString(R.string.man_m8_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";
        final TextView tituloEjer = findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the screen carries on without
        // the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies that the info listener captures, fixed at their values from onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //----pausar gifImageView
                // The countdown stops on its next tick; on return from the detail screen it stays
                // paused, because onStop saw isPaused already true.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; the checks are
        // independent, so their order doesn't change the result.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView titulo_pausa = findViewById(R.id.textPausa);
        titulo_pausa.setText(R.string.preparate);

        //--- tts
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Created once here and used by every spoken prompt in the listeners and timers below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //----------- timer

        //--- duration = segundos que dura la actividad
        duration = Integer.parseInt("60"); // aqui va el tiempo

        progressBar = findViewById(R.id.progressBar);
        //--- iniciar a la izquierda
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // In milliseconds despite the name: 60 * 1000 = 60000.
        long durationSeconds = duration * 1000;

        //--------------------- info ejercicio durante pausa
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //----pausar gifImageView
                isPaused = true; //---- mostrar dialogo
                // The dialog opens with the timer paused, and nothing in this listener resumes it.
                new DialogInfoWeider(Pause_6.this);
            }
        });

        // Counts down the full duration, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(durationSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                //--- progreso de 100 a 0
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining ms onto 100..0: the divisor is 60 * 10 = 600, so 60000 gives
                    // 100, 30000 gives 50 and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //--- pausa
                    timeRemaining = millisUntilFinished; //--- guardar tiempo restante
                } else {
                    // Pauses take effect only here, on the first tick after a flag is set;
                    // timeRemaining keeps the last unpaused value.
                    cancel(); //--- Cancel timer if paused or canceled
                }
            }

            public void onFinish() {
                // "pito" and "voz" both default to true, so the whistle and voice stay on until
                // the settings store false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //--- clase siguiente
                    String text = ejercicioName;
                    // Announces the exercise that comes next.
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities under it in the task that
                // share its affinity, so back from MainActivity6 does not land here.
                finishAffinity();
            }
        };
        // Started straight away, so the countdown begins as soon as the screen is created.
        countDownTimer.start();

        //------------- cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused, and the dialog's close and continue buttons only dismiss
                // it, so resuming still goes through continuar.
                new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation(); //----pausar gifImageView
                isPaused = true; //---- mostrar dialogo
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //----pausar gifImageView
                // Sharing pauses the countdown as well; after the chooser returns, the user must
                // press continuar.
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //----------------------------- pause
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer with a new one started from timeRemaining; onStart also
        // triggers this through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation(); //----despausar gifImageView
                isPaused = false;
                isCanceled = false;

                //--- reanudar con el tiempo restante
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // Stops the previous timer before the field points at the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the full length, not the resumed length, as the base, so the
                            // bar continues from the level where it stopped.
                            int progress = (int) (millisUntilFinished / (Pause_6.this.duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; //--- guardar tiempo restante cuando pause
                        } else {
                            cancel(); //--- Cancelar temporizador si está pausado o cancelado
                        }
                    }

                    // Same finishing sequence as the first timer: whistle, voice, then on to
                    // MainActivity6.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); //----pausar gifImageView
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView flechaIzq = findViewById(R.id.left);
        flechaIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags together cancel any pending tick and keep onStop from scheduling a
                // resume as this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to MainActivity5 and finishes only this activity, unlike the
                // finishAffinity used when the countdown ends.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView flechaDer = findViewById(R.id.right);
        flechaDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens MainActivity6 right away.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //-----Inicializa el intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so a later show has a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //-----Solicitar Nuevo Intersticial
                requestNewInterstitial();
            }
        });

        //-----Solicitar Intersticial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar path, which also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for an automatic resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); //----pausar gifImageView
        isPaused = true; //---- mostrar dialogo
    }

    /**
     * Builds and shows the exit confirmation entirely in its constructor; the instance keeps no
     * state, so creating it with new is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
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
                    // Opens the level's class screen and, for users with none of the three
                    // subscription flags, shows the interstitial.
                    startActivity(new Intent(Pause_6.this.getApplicationContext(), Clase5ActivityNivel_1.class));
                    //-----Mostrar Intersticial si no hay suscripción
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    // Set before finish so that onStop does not schedule a resume.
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
     * Builds a request with the test device id; used at startup and again after each close of the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events have no effect here.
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

        // Passes the activity lifecycle on to the banner; the null check covers a layout without
        // the view.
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
