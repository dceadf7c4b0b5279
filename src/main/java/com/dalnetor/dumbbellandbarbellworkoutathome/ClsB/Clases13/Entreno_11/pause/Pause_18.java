/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence. It shows the
 * exercise title, a looping gif and a progress bar, then opens the next workout screen when time
 * runs out. Pause, info, share, close and back only raise isPaused, and the running timer then
 * cancels itself on its next tick. The continue image rebuilds the timer from timeRemaining, and
 * onStop/onStart pause and resume through that same click unless isCanceled shows the user has
 * left. Banner visibility depends on subscription flags in a private preference file, while
 * whistle and voice settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields shared by the anonymous listeners and timer callbacks created in
 * onCreate.
 */
public class Pause_18 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when moving back to the previous screen; ejercicioName is spoken
     * when the countdown ends or the user skips ahead.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags are read from the PREF_FILE preferences, which are separate from the
     * default preferences read into sharedPref for sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value){
        // commit writes synchronously and returns only after the preference file is saved.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops ticks from updating the screen and makes the timer cancel itself; isCanceled
     * also blocks the automatic resume in onStop once the user has navigated away.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick handled while running; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes what the system
     * interrupted but not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_7);//nombre ejercicio
        ejercicioName = getResources().getString(R.string.man_m6_7);//nombre ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);//descripción ejercicio
        ejercicioGif = "man_m6_7.gif";//nombre gif
        ejercicioVideo = "AETP48Un85M";//clave video youtube

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);//nombre ejercicio en textView titulo
        gifImageView = findViewById(R.id.gifImageView);//object gif
        // The whole gif is read from assets into memory; if the asset cannot be opened, the screen
        // carries on without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));//nombre gif
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin gif se continúa sin animación
        }

        ImageView ejercicios = findViewById(R.id.ejer18);//imagen ejercicios
        ejercicios.setImageResource(R.drawable.ic_ejercicios);//reemplazar por la imagen de ejercicios de P
        // The exercises icon is tinted red, with SRC_IN keeping its shape and replacing its
        // colour.
        @SuppressLint("ResourceAsColor") int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);//cambiar color de imagen
        ejercicios.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);//cambiar color de imagen

        ImageView miImageView6;
        miImageView6 = findViewById(R.id.image);
        miImageView6.setImageResource(R.drawable.clases_b_09);//imagen de los count down con el numero correcto


        // Final local copies let the anonymous click listener capture the values as they are at
        // creation.
        final String ejercicio1Name = ejercicioName;//titulo ejercicio
        final String ejercicio1Desc = ejercicioDesc;//descripción ejercicio
        final String ejercicio1Gif = ejercicioGif;//gif ejercicio
        final String ejercicio1Video = ejercicioVideo;//video ejercicio
        final LinearLayout buttonInfoDialog = findViewById(R.id.info);//imagen tipo info circular
        buttonInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening the detail screen stops the countdown at its next tick,
                // and it stays stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicio1Name);//titulo ejercicio
                intent.putExtra("desc", ejercicio1Desc);//descripción ejercicio
                intent.putExtra("gif", ejercicio1Gif);//gif ejercicio
                intent.putExtra("video", ejercicio1Video);//video ejercicio
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);//banner en la parte inferior
        // Any one of the three subscription flags is enough to hide the banner; with none set, an
        // ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);//con suscripción no mostrar Ads
        } else {//sin suscripción se muestran Ads
            setUpBottomBanner();//crear banner en la parte inferior
        }

        TextView tituloPausa = findViewById(R.id.textPausa);
        tituloPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);//sharedPref
        // Rest length in seconds; the timer length and the progress math below are both derived
        // from it.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);//progressBar
        // The bar is drawn turned half a round, which reverses the direction in which it fills and
        // empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);//timer progressBar

        ttsManager = new TTSManager();//metodo voz
        ttsManager.init(this);//metodo voz

        // 60 seconds becomes 60000 ms for the timer.
        long expectedTime = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);//Imagen info Clases
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is only constructed here; as with the other overlays, the
                // timer is paused first.
                DialogInfoClase9Entreno4 dialog = new DialogInfoClase9Entreno4(Pause_18.this);
            }
        });

        // Ticks every 100 ms so the progress bar moves smoothly, while the seconds label changes
        // once per second.
        countDownTimer = new CountDownTimer(expectedTime, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600 for 60 s, so 60000 ms maps to 100 and 30000 ms to 50, the
                    // percentage of time left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause is applied on the next tick rather than when pressed; timeRemaining
                    // keeps the last value recorded while running.
                    cancel();
                }

            }

            public void onFinish() {
                // Both the whistle and the voice setting count as on when they were never stored.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next screen does not return here.
                finishAffinity();

            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);//imagen cerrar rutina
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor; the timer is paused behind
                // it.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_18.this);//cuadro de diálogo
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);//imagen para compartir
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);//compartir
                sharingIntent.setType("text/plain");//compartir
                //En esta parte se pone el link del Google Play de vuestra app
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; //compartir
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // Wrapping the send intent in a chooser makes the user pick the target app each
                // time.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));//compartir
            }
        });

        final ImageView buttonStart = findViewById(R.id.continuar);//imagen continuar
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = 	getResources().getString(R.string.sn_weiter);//weiter es continuar
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Resumes from the last recorded tick rather than the full duration; for example,
                // a pause at 42300 ms restarts a 42300 ms timer. Progress is still scaled by
                // duration, so the bar resumes at 70.
                long expectedTime = timeRemaining;

                if (countDownTimer != null) {
                    // Cancelling the old timer first stops two timers from ticking at once and
                    // both writing timeRemaining.
                    countDownTimer.cancel();
                }
                // The callbacks repeat those of the first timer, so finishing after a resume
                // behaves the same as an uninterrupted countdown.
                countDownTimer = new CountDownTimer(expectedTime, 100) {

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
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView buttonStop = findViewById(R.id.pausa);//imagen pausa
        buttonStop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; resuming goes through the continue button, which rebuilds the
                // timer.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = 	getResources().getString(R.string.sn_pause);//pause es pausa
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);//imagen atrás
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the old timer cancels itself and onStop does not schedule
                // a resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;//nombre ejercicio
                    ttsManager.initQueue(text);
                }
                // Opens the previous exercise screen; finish, unlike finishAffinity on completion,
                // leaves earlier activities in the back stack.
                Intent i = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);//imagen adelante
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;//nombre ejercicio
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and goes straight to the next exercise screen.
                Intent i = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif is restarted whenever the screen becomes visible again, since onStop stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue click restarts the timer from timeRemaining and also speaks the
            // continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is paused here; a user pause or cancel is left as is, so
        // onStart does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Dialog to exit a Workout -----------
        final DialogCerrarRutina dialog = new DialogCerrarRutina(this);//cuadro de diálogo
        // Back shows the exit dialog instead of leaving; super.onBackPressed is not called, so the
        // screen stays until exit is chosen in the dialog.
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers keep no reference to it
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//cuadro de diálogo
            // Being cancelable lets a tap outside or back dismiss it, which leaves the countdown
            // paused.
            dialog.setCancelable(true);//cuadro de diálogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//cuadro de diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the user must press continue.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking cancel keeps onStop, which runs while leaving, from setting up a
                    // resume; the user then returns to the class screen for this workout.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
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
     * Builds the request with a test device id, then loads it into the bottom banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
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
        // mBottomBanner is assigned in onCreate even for subscribers, whose banner is only hidden,
        // so these lifecycle calls still reach it.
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
     * Same id string as the one passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Name of the private preference file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

}
