/*
 * Runs a 60-second countdown screen for one fixed exercise and then opens MainActivity4, with
 * text-to-speech and whistle cues and ads for users whose monthly subscription flag is not stored.
 * onCreate fills the screen and starts a CountDownTimer whose ticks write the seconds left, the
 * progress bar and timeRemaining. isPaused and isCanceled are shared by every control: a running
 * timer that sees either flag set cancels itself at its next tick. Resuming always builds a fresh
 * timer from timeRemaining, either from the continue button or from onStart after onStop paused a
 * running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; onTick reads it and cancels the timer instead
     * of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog; only the continue button
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished drawn on screen, so a restart from this value loses at most the
     * time since the last tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so a countdown the user paused by hand
     * stays paused after returning.
     */
    private boolean resumeOnStart = false;
    // Nombre del ejercicio anterior ********************************************
    String ejercicio0Name;
    // Nombre del ejercicio a tratar ********************************************
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    /**
     * File holding the subscription flags; it is opened with mode 0, the private mode.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so ads are shown until a flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItem,
                                             boolean value) {
        // commit writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(SubscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity and restarting the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Escribe el nombre del ejercicio anterior al del ejercicio actual **
        ejercicio0Name = (getResources().getString(R.string.man_m7_1));

        // Escribe el nombre del ejercicio actual ***************************
        ejercicioName = (getResources().getString(R.string.man_m7_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m7_1));
        ejercicioGif = ("man_m7_1.gif");
        ejercicioVideo = ("yqgVG9zGJmY");

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF animado del ejercicio *****************************************
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset named by ejercicioGif is read into memory and the bytes are handed
            // to the view before the animation starts.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //Icono
        ImageView ejer3 = findViewById(R.id.ejer4);
        ejer3.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps only the drawable's shape and paints it entirely in the red color.
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Selección de imagen de fondo *********************
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the four strings under the keys titulo, desc, gif and
                // video; the countdown stays paused until the user presses continue.
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);

                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }  else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Obtener los valores de las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is kept in seconds; the value in milliseconds below is 60 * 1000 = 60000, with
        // the cast to long done before the multiply.
        String duration = "60";
        this.duration = Integer.parseInt(duration);
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the mirrored direction as the progress value
        // falls.
        progressBar.setRotation(180);

        // ** Start Voice **
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The manager is initialised against this activity before any timer callback or button can
        // queue speech through it.
        ttsManager.init(Pause_4.this);

        // When the application first launches
        long durationInMS = (long) this.duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is flagged paused before the info dialog opens, so it stops at its
                // next tick.
                DialogInfoWeider dialog = new DialogInfoWeider(Pause_4.this);
            }
        });

        // 100 ms is passed as the tick interval; every tick checks the shared flags first, which
        // is how pausing from any button takes effect.
        countDownTimer = new CountDownTimer(durationInMS, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the last second
                    // shows as 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration * 10 so progress runs from 100 down to 0: with duration
                    // 60, 60000 / 600 = 100 and 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (Pause_4.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here, leaving timeRemaining at the last value drawn
                    // for the continue button to use.
                    cancel();
                }
            }

            // Both cues default to on when the keys are absent; the exercise name is spoken before
            // moving on.
            public void onFinish() {
                // The whistle sounds only when "pito" is on, here and in the resumed countdown.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the activities below it in the task, so
                // back from MainActivity4 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Resumes the countdown; onStart also reuses this handler through performClick.
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the remaining time, for example 42300 ms, and computes
                // progress with the same 60-second scale so the bar continues where it stopped.
                long durationInMS = timeRemaining;
                // The old timer is cancelled first so two timers never tick against the same view
                // and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMS, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (Pause_4.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // *** Inicio left ***
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arming an automatic resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is the name meant for the step MainActivity3 shows.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // *** Fin left ***

        // *** Inicio right ***
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skipping ahead opens the same screen the finished countdown opens, but only
                // finish is called, not finishAffinity.
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // *** Fin right ***

        // **** FullPage Banner ***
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
        // **** FullPage Banner ***
    }

    /**
     * These fields are read inside the timer callbacks and are all assigned in onCreate before the
     * first timer starts.
     */
    private int duration;

    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // animation starts then.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler, which clears both flags, restarts
            // from timeRemaining and speaks the continue phrase when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or canceled is left alone, so returning to the screen does
        // not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than at its next tick, so onFinish cannot fire
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * CUADRO DE DIÁLOGO - CERRAR RUTINA
     */
    private class DialogCerrarRutina {
        /**
         * Being an inner class lets the buttons call the activity's startActivity, finish and
         * preference helpers directly.
         */
        private DialogCerrarRutina(Context context) {
            //ACTIVO EL CUADRO DE DIÁLOGO
            final Dialog dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView, and the transparent
            // background lets the layout's own shape show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside, like the close and continue buttons, only hides the
            // dialog; the countdown stays paused until the continue view is pressed.
            dialog.setCancelable(true); //Dejo activo el cancelar al tocar el alrededor
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Buttons
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //ACCIONES DE BOTONES
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Salir de la rutina entrando a la lista de ejercicios.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                    // Again only the monthly flag matters: when it is false the interstitial is
                    // shown on exit.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The flag is set before finishing so no timer or onStop logic treats the
                    // countdown as still running.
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

    private void requestNewInterstitial() {
        // The registered test device receives test ads instead of live ones; the same request form
        // is used for both ad views.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; the listener callbacks take no action.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });

    }

    /**
     * The ad view is told of each lifecycle step so it pauses, resumes and releases its work in
     * step with the activity.
     */
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
