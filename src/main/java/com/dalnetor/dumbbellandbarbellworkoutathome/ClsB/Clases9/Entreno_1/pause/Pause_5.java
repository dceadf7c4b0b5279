/*
 * Runs a 60-second rest countdown before the next exercise and shows that exercise's title,
 * looping GIF and icons, then opens MainActivity5 when time runs out. A CountDownTimer updates the
 * seconds text and a progress bar. The shared flags isPaused and isCanceled stop it: once either
 * is set, the next tick cancels the timer, and timeRemaining keeps the last remaining
 * milliseconds. The continue button then starts a fresh timer from that value, and onStart clicks
 * it after onStop interrupted a running countdown. The left and right arrows jump to MainActivity4
 * or MainActivity5. A banner ad loads unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The exercise data is fixed in onCreate, so this screen always shows the same upcoming exercise.
 */
public class Pause_5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Banner _ads
    private AdView mBottomBanner;

    /**
     * El titulo del ejercicio
     */
    String ejercicioName;
    /**
     * The description, asset GIF name and video id are only forwarded to DetailActCls from the
     * info button.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * El titulo del ejercicio en el anterior pause
     */
    String ejercicio0Name;



    /**
     * This variable is used for progress bar.
     */
    private ProgressBar progressBar;

    /**
     * Shows the remaining seconds
     */
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * defaulting to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * 秒
     */
    private int duration;

    /**
     * Created in onCreate and used to speak exercise names and the pause and continue prompts.
     */
    private TTSManager ttsManager = null;

    /**
     * Variable to check if the pause is on or off
     */
    private boolean isPaused = false;

    /**
     * Variable to check if the close workout is on or off
     */
    private boolean isCanceled = false;

    /**
     * Variable to hold remaining time
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue button with a new timer built from timeRemaining; onStop cancels
     * it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it exactly once.
     */
    private boolean resumeOnStart = false;

    //Subscriptions

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this separate "MyPrfDB" file,
     * not in the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unset key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names read the same string, so the left arrow and the right arrow announce the same
        // title.
        ejercicio0Name = getResources().getString(R.string.barra_m1_14);  // Ejerciciio anterior
        ejercicioName = getResources().getString(R.string.barra_m1_14);  // Ejerciciio actual
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // If the asset can't be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        ImageView ua = findViewById(R.id.ejer5);
        ua.setImageResource(R.drawable.ic_ejercicios);
        ua.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView uh = findViewById(R.id.image);  // No se cambia el color
        uh.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout linearLayout2 = findViewById(R.id.info);
        // Pauses the countdown and animation before opening the detail screen; nothing resumes it
        // on return except the continue button or onStart's resume path.
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });


        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);



        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks run only then and set the same GONE state, and without the monthly flag the ad is
        // requested.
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

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer below and the progress math both derive from it.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds become 60000 ms for the first timer, which ticks every 100 ms.
        long pauseTime = duration * 1000;

        //InfoClases
        ImageView icClases = findViewById(R.id.buttonInfoClases);
        // Only pauses; the info dialog does not restart the countdown itself.
        icClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_5.this);
            }
        });

        // Time count down for the workout
        countDownTimer = new CountDownTimer(pauseTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by letting the next tick cancel the timer, so timeRemaining holds
                // the value from the last tick before the flag was set.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 599 ms gives 0, a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }

            }

            @Override
            public void onFinish() {
                // Whistle and spoken name are each controlled by their preference and default to
                // on.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String utterance = ejercicioName;
                    ttsManager.initQueue(utterance);
                }
                progressBar.setProgress(0);
                // Goes to the exercise screen with no transition animation and closes this task's
                // activities.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();  // cierra toda la app
            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog also pauses; choosing continue there only dismisses it, so
                // the countdown stays stopped until the continue button is tapped.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share on Social Media
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue the workout
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Resumes from timeRemaining by building a new timer, because the previous one cancelled
        // itself on the tick after pausing.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume prompt when voice is on, including when onStart triggers
                // this click.
                if (sharedPref.getBoolean("voz",true)) {
                    String prueba = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prueba);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Time count down for the workout
                if (countDownTimer != null) {
                    // Cancels any timer still ticking so two timers never update the views at
                    // once.
                    countDownTimer.cancel();
                }
                // The same tick and finish logic as the first timer, but started from the
                // remaining milliseconds instead of the full 60 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this finish path follows the "pito" and
                        // "voz" preferences.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String utterance = ejercicioName;
                            ttsManager.initQueue(utterance);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();    // cierra toda la app
                    }
                }.start();

            }
        });



        //Pause
        ImageView pause = findViewById(R.id.pausa);
        // Pauses without cancelling directly; the running timer stops itself on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String inPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(inPause);
                }
            }
        });



        // Both flags are set so any live timer cancels itself and cannot fire onFinish after this
        // screen moves on.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves for MainActivity4 with finish() only, unlike the timeout path, which
                // calls finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejerMuestra = ejercicio0Name;
                    ttsManager.initQueue(ejerMuestra);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Skips the rest of the pause and opens MainActivity5 right away, announcing the upcoming
        // exercise.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejerMuestra = ejercicioName;
                    ttsManager.initQueue(ejerMuestra);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // After the first onCreate this flag is false, so only a return from onStop with a running
        // countdown triggers the resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused or
        // cancelled stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave the screen; it shows the exit dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class so its buttons can set isCanceled and finish this activity; the constructor
     * builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            //Quitar el título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touch or back is allowed, and leaves the countdown paused like the
            // continue button does.
            dialog.setCancelable(true);
            //Transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Adjuntamos el layout que hemos creado
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Cerrar Dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Salir del Entrenamiento
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest as cancelled before finishing so a restarted timer stops on
                    // its next tick.
                    isCanceled = true;
                    finish();  // lo cierro cuando se va a cerrar
                    // Returns to the workout's class screen after finishing this one.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                }
            });
            // Continuar Workout
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown resumes through this screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //GoogleAds

    private void setUpBottomBanner() {
        // The request is built and loaded only when no monthly subscription flag is stored.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events cause no action here.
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
        // The banner field stays null if onCreate did not reach findViewById, so each lifecycle
        // forward checks it first.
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
