/*
 * Shows a 70-second rest screen with the title and animated gif of the coming exercise, counts it
 * down, and then opens MainActivity23. A CountDownTimer built in onCreate updates the seconds text
 * and the progress bar and stores timeRemaining on every running tick. The pause, info, share,
 * close and back controls only set isPaused, so the next tick cancels the timer; the continue
 * button starts a fresh timer from timeRemaining. onStop and onStart share resumeOnStart to pause,
 * and later resume, a timer that was running when the screen was hidden. The left and right arrows
 * jump to MainActivity22 or MainActivity23, and a bottom banner ad is loaded unless a subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest countdown before the next exercise. The timer does its own pausing: every tick checks
 * isPaused and isCanceled and cancels itself when either is set.
 */
public class Pause_23 extends AppCompatActivity {

    /**
     * Exercise that follows this rest: shown as the title, passed to the detail screen and spoken
     * when the timer ends or the right arrow is used.
     */
    String ejercicioName;
    /**
     * Spoken only when the left arrow goes back to MainActivity22.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;


    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;



    /**
     * Store for the subscription flags only; the whistle and voice settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;

    /**
     * Read by every tick of whichever timer is running; once either flag is true, that tick
     * cancels the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that countdown
     * and leaves one the user paused alone.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref; // preferences

    /**
     * Mode 0 is MODE_PRIVATE; each call fetches the store again instead of caching it.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit(); }
    /**
     * Missing keys read as false, so a device with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String s) { return getPreferenceObject().getBoolean(s, false); }
    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String s, boolean v) { getPreferenceEditObject().putBoolean(s, v).commit(); }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_4);

        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory; if it cannot be opened, the exception is
            // swallowed and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejericio = findViewById(R.id.ejer23);
        ejericio.setImageResource(R.drawable.ic_ejercicios);
        ejericio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Snapshots of the exercise data taken here and captured by the info listener below.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen makes onStop skip resumeOnStart, so the
                // countdown stays paused on return until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);

            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // check subscription items
        boolean isSubItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three flags being true hides the banner and skips the ad request
        // entirely.
        if(isSubItem) { mBottomBanner.setVisibility(View.GONE); }
        else{ setUpBottomBanner(); } // set ads


        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it also scales the progress value in each tick.
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees draws it reversed, so it drains from the other side as the
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 70 s × 1000 = 70000 ms, which still fits in an int before widening to long.
        long millisInFuture = duration * 1000;


        ImageView buttonInfoTime = findViewById(R.id.buttonInfoClases);
        buttonInfoTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer is paused before the dialog is built and is resumed only through the
                // continue button.
                isPaused = true;
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(Pause_23.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // Pausing works by cancellation: the tick that sees a flag stops the timer without
                // updating timeRemaining, which keeps the value from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Integer division truncates, so 65400 ms shows as 65.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by duration × 10 = 700, which maps the remaining time onto 0 to 100:
                    // 70000 ms gives 100 and 35000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {

                // "pito" and "voz" default to true, so the whistle and voice play until a false
                // value is stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String finalText = ejercicioName;
                    ttsManager.initQueue(finalText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one that share its task
                // affinity, so back from MainActivity23 does not return to this rest screen.
                finishAffinity();
            }

        }.start();


        ImageView buttonCloseSesion = findViewById(R.id.buttonClose);
        buttonCloseSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                // The close dialog is created before the pause flag is set; the running timer
                // cancels itself on its next tick.
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before the chooser opens means that leaving for another app does not
                // trigger an automatic resume.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        final ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String finalText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(finalText);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;


                // Starts a new timer for the remaining time only, after cancelling any timer still
                // running.
                long millisInFuture = timeRemaining;

                // Cancelling the previous timer stops two timers from ticking together when
                // continue is pressed while one is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Identical to the first timer except that its length is timeRemaining; for
                // example, after a pause at 42300 ms it counts down from 42 and the bar starts at
                // 60.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        String finalText = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(finalText);
                        }

                        progressBar.setProgress(0);


                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }

        });


        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String finalText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(finalText);

                }
            }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well keeps onStop from flagging a resume while this screen
                // finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String finalText = ejercicio0Name;
                    ttsManager.initQueue(finalText);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's end, this uses finish() only, so activities below this one
                // stay on the back stack.
                finish();

            }
        });



        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Skips the rest of the countdown and moves straight to the next exercise, with
                // the same announcement the timer's end would give.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String finalText = ejercicioName;
                    ttsManager.initQueue(finalText);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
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
        // The flag is cleared first, so the simulated continue click runs once per stop and start.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue listener, so the voice cue and the new timer
            // built from timeRemaining are reused.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted here; one the user paused, or one
        // cancelled by navigation, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        // Back never leaves the screen directly; it pauses and lets the close dialog decide.
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog;

            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by tapping outside or pressing back, which,
            // like the two dismiss buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so the timer's next tick cancels it and
                    // onStop does not schedule a resume.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;



    private void setUpBottomBanner() {

        // The request is tied to the one device ID above and is built only for users without a
        // subscription.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
        // destroyed in onDestroy, each time only if the view was found.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

}
