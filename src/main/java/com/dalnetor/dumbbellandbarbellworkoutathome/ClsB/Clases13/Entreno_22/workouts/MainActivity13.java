/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, GIF and icons, counts
 * down 35 seconds with a progress bar and on-screen seconds, and then hands off to a pause screen.
 * The pause, continue, skip-back, skip-forward, info, share and close controls all work through
 * two shared flags, isPaused and isCanceled. The running timer checks these flags on each tick to
 * stop itself, while timeRemaining records where to resume. Voice prompts and a whistle depend on
 * the "voz" and "pito" keys in the default preferences, and ads appear only when none of three
 * subscription flags in a separate preference file is set. onStop and onStart work together to
 * suspend and restart a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; its state lives in instance fields shared between lifecycle
 * callbacks, click listeners and the countdown callbacks.
 */
public class MainActivity13 extends AppCompatActivity {

    /**
     * Name of the preference file that holds subscription flags, separate from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown at its next tick and is cleared by the continue button;
     * isCanceled is set when leaving the screen so nothing resumes afterwards.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button builds a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it also forms the divisor that turns remaining milliseconds into
     * a progress value.
     */
    private int duration;

    /**
     * Text and asset names for the current exercise; ejercicioNext is spoken when moving forward
     * or when the countdown ends.
     */
    String ejercicioNext, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no recorded purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, status);
        // commit writes synchronously before returning, unlike apply.
        editor.commit();
    }

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The current and next names both come from the same string resource here, so the backward
        // and forward announcements speak the same name.
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        ejercicioNext = getResources().getString(R.string.man_m8_1);

        //preExe--------------------------------------------------
        ImageView imageViewPre = findViewById(R.id.image);
        int resourceId = R.drawable.clases_b_09; // ID del recurso drawable
        imageViewPre.setImageResource(resourceId);
        //----------------------------------------------------------

        //nombre---------------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //----------------------------------------------------------

        //gif---------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes a byte array; on
            // IOException the view stays without animation and the rest of the screen still sets
            // up.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        //----------------------------------------------------------

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //icon---------------------------------------------------
        ImageView ejer = findViewById(R.id.ejer13);
        resourceId = R.drawable.ic_tool_8; // ID del recurso drawable
        ejer.setImageResource(resourceId);
        //------------------------------------------------------

        //Info del ejercicio actual
        LinearLayout buttonLayout = findViewById(R.id.info);

        // Agregar un OnClickListener al botón
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused halts the countdown at its next tick so it doesn't keep running
                // behind the detail screen; the user resumes with the continue button.
                isPaused = true;
                // Crear un Intent para iniciar la nueva actividad
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, multiplied by 1000 below for the timer length and by 10 in the progress
        // divisor.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(MainActivity13.this);
            }
        });

        //Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        boolean monthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one active plan hides the banner; the same three-key test decides whether the
        // interstitial shows on exit.
        if (monthlyPlan || biyearlyPlan || yearlyPlan) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Start
        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuing replaces the timer instead of resuming it. The old timer is cancelled
                // so two timers never update the same views, and the new one counts down from
                // timeRemaining, the value saved by the last completed tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Si el temporizador está pausado o cancelado, cancelar el temporizador
                            cancel();
                            return;
                        }
                        // Actualizar TextView y ProgressBar
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Remaining time as a percentage: with duration 35 the divisor is 350, so
                        // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Guardar el tiempo restante
                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Actualizar la ProgressBar y realizar acciones al finalizar y navegar a la siguiente actividad
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Voz play
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Btn pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the timer stops itself on its next 100 ms tick, and
                // timeRemaining keeps that tick's value for resuming.
                isPaused = true;
            }
        });

        //Btn left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador antes de cambiar de actividad
                isPaused = true;
                // Setting isCanceled as well as isPaused means the onStop that follows finish()
                // does not arrange a resume.
                isCanceled = true;
                //Voz play
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    String text = pause + name;
                    ttsManager.initQueue(text);
                }
                // Navegar a la siguiente actividad
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Btn right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausar el temporizador antes de cambiar de actividad
                isPaused = true;
                isCanceled = true;
                //Voz play
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    String text = pause + next;
                    ttsManager.initQueue(text);
                }

                // Navegar a la siguiente actividad
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar activity
        ImageView buttonClose = findViewById(R.id.buttonClose);//OnClickListener
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog decides whether to leave; because the countdown is paused here,
                // dismissing the dialog leaves it stopped until continue is tapped.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Btn Share
        ImageView buttonShare = findViewById(R.id.buttonShare);//OnClickListener
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so as progress falls from 100 the
        // filled part shrinks toward the opposite end.
        progressBar.setRotation(180);

        // TextView
        textView = findViewById(R.id.timer);

        //Voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Iniciar contador
        final long milliseconds = duration * 1000; // Duración en milisegundos

        // Inicializar CountDownTimer
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Si el temporizador está pausado o cancelado, cancelar el temporizador
                    cancel();
                    return;
                }
                // Actualizar TextView y ProgressBar
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                // Guardar el tiempo restante
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // Actualizar la ProgressBar y realizar acciones al finalizar y navegar a la siguiente actividad
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, a fresh one is requested so one is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial during creation so it can be shown when the user leaves
        // through the exit dialog.
        requestNewInterstitial();
    }



    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // True only after onStop interrupted a running countdown; clicking the continue button
        // reuses its restart logic, starting from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // A countdown counts as running only when neither flag is set; a timer the user paused or
        // cancelled is left alone, so it stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick, since the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly: it opens the exit dialog and pauses, just like
        // the close button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of either timer: it empties the bar, plays the optional whistle,
     * announces the next exercise, then moves to Pause_14 and closes this screen.
     */
    private void onCountdownFinish() {
        // Actualizar ProgressBar
        progressBar.setProgress(0);

        // Reproducir pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            String text = pause + next;
            ttsManager.initQueue(text);
        }

        // Navegar a la siguiente actividad
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just as the close icon and the
            // continue button do, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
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
                    // Opens the workout's class screen before finishing this one; the interstitial
                    // is shown only to users with no active plan.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
                    boolean monthlyPlan = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    boolean biyearlyPlan = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                    boolean yearlyPlan = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    if (!(monthlyPlan || biyearlyPlan || yearlyPlan)) {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any remaining tick stops it and onStop does
                    // not arrange a resume.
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

    //Ad
    private void setUpBottomBanner() {
        // Banner requests register DEVICE_ID as a test device; both listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle, so the ad view pauses, resumes and is
        // released along with the activity.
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
        // Same device string as DEVICE_ID, written out directly rather than through the constant.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
