/*
 * Shows a 60-second rest countdown before the next exercise. It displays that exercise's title and
 * looping animation from assets, a numeric timer and a draining progress bar. When the countdown
 * ends it may play a whistle and speak the exercise name, depending on preferences, then opens the
 * next workout screen and clears the task. Button handlers and lifecycle callbacks set the shared
 * flags isPaused and isCanceled, and the running timer cancels itself on its next tick.
 * timeRemaining keeps the last ticked value, so the continue handler can build a new timer that
 * carries on from there.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 60 in onCreate, and also the divisor base for the
     * progress percentage in every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Read on each tick: once true, the timer cancels itself at its next tick, so a pause takes
     * effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through Back, Next or the exit dialog; besides stopping the timer it keeps
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue handler starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it suspended a running countdown, and consumed by onStart to resume
     * it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken by the Back handler before the previous workout screen opens.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the same value as Context.MODE_PRIVATE, so this reads the same file that
     * getPreferenceEditObject writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name   = getResources().getString(R.string.man_m8_14);

        ejercicioName    = getResources().getString(R.string.man_m8_14);
        ejercicioDesc    = getResources().getString(R.string.Desc_man_m8_14);
        // Asset file name, used both to load the animation below and as the "gif" extra for the
        // detail screen.
        ejercicioGif     = "man_m8_14.gif";
        ejercicioVideo   = "srnTNb93xU4";

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory; an IOException is swallowed, so a missing file only
        // leaves the view without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){}

        ImageView ejer18 = findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView attr_gif = findViewById(R.id.image);
        attr_gif.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifi = ejercicioGif;
        final String videoUrl = ejercicioVideo;

        LinearLayout clickedView = findViewById(R.id.info);
        clickedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Halts the countdown while the detail screen is open; it only runs again after
                // the continue button, directly or through onStart.
                isPaused = true;
                Intent i = new Intent(Pause_18.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifi);
                i.putExtra("video", videoUrl);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden (the inner checks set GONE
        // again), and when false an ad is requested whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar appears to empty from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);
        // Computed in int arithmetic and then widened: 60 * 1000 = 60000 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Creating the dialog object is the whole action; pausing first stops the
                // countdown while it is visible.
                isPaused = true;
                DialogInfoClase9Entreno5 cdd = new DialogInfoClase9Entreno5(Pause_18.this);       }
        });

        // Ticks every 100 ms, which bounds how late a pause or cancel flag takes effect.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Truncates, so 59950 ms shows 59.
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50, using integer division.
                    int percentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);

                    // Kept for the continue handler, which cannot restart this timer mid-way and
                    // builds a new one instead.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The only place a pause stops this timer; timeRemaining stays at the value
                    // from the previous tick.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both preference keys default to true, so sound and voice are on until turned
                // off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the task, so Back from the next
                // screen does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the reference is not
                // kept.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_18.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it only resumes through the continue button.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        final ImageView continu = (ImageView) findViewById(R.id.continuar);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it straight away.
                isPaused = false;
                isCanceled = false;
                // The earlier timer is cancelled below, and the countdown carries on from the
                // saved timeRemaining.
                long millisUntilFinished = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its total is the remaining time, but ticks still divide by the full duration, so
                // the bar resumes at the same point: 30000 ms left still gives 50.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            int percentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        }); /**
         * Fin Continuar
         */

/**
 * Pausar
 */

        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value from the previous tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        }); /**
         * Fin Pausar
         */

        final ImageView Back = findViewById(R.id.left);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer and keep onStop from scheduling a resume once the new
                // screen covers this one.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Unlike the countdown's end, this finishes only this activity, not the whole
                // task.
                finish();
            }
        }); /**
         * Fin Back
         */
/**
 * Comenzar
 */
        final ImageView Next = findViewById(R.id.right);
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same screen the countdown would reach
                // when it ends.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        }); /**
         * Fin Comenzar
         */

    } /**
     * Fin Main
     */

    private class DialogCerrarRutina {
        /**
         * Builds and shows a no-title dialog with a transparent window background, offering exit,
         * continue and close choices.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing with the system back key or a touch outside only closes the dialog;
            // isPaused stays true, so the countdown remains halted.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so the onStop triggered by finishing does not
                    // schedule a resume.
                    isCanceled = true;
                    finish();
                    Intent intentEjerercicios = new Intent(getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(intentEjerercicios);

                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays halted until the screen's
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first after onCreate, so the animation restarts even
        // while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler: it speaks the resume text, clears both flags and builds a
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets an auto-resume, so a manual pause stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with the exit dialog; super is not called, so back
        // alone never closes this screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // The banner's resume, pause and destroy follow the activity lifecycle, as the ads library
        // expects.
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
