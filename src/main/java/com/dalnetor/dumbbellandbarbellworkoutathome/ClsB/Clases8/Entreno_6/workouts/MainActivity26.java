/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF, a 35-second countdown with
 * a shrinking progress bar, optional spoken cues and a whistle, and a bottom ad banner that is
 * hidden when a monthly subscription flag is stored. Every click listener and lifecycle callback
 * shares the isPaused, isCanceled, timeRemaining and resumeOnStart fields. Pausing only raises a
 * flag, and the running timer cancels itself on its next tick. Resuming builds a new timer from
 * the last recorded time. When time runs out, or the user steps forward, it opens the Pause_27
 * screen and finishes; stepping back opens Pause_26 and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each countdown tick reads isPaused and isCanceled. Only ticks that pass both flags write
 * timeRemaining, so after a pause that field holds the milliseconds left from the last tick that
 * ran.
 */
public class MainActivity26 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets both the timer's start value (duration * 1000 ms) and
     * the progress divisor (duration * 10).
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop the timer at once; the next tick, at most 100 ms later, sees it
     * and cancels that timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first tick passes the pause checks. After that, the continue button uses
     * it as the start value for the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running timer was cut short by leaving the screen, and read once
     * by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Filled in onCreate; the detail screen and the spoken cues use them.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Named preference file holding the subscription flags. The voice and whistle switches come
     * from the default preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    // get shared preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // check subscribe item status from preference
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key was never saved, so a device with no stored flag counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //save subscribe item value to preference
    public void saveSubscribeItemValueToPref(String pref_key, boolean result) {
        // commit() writes synchronously and returns a success flag, which is not used here.
        getPreferenceEditObject().putBoolean(pref_key, result).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";
        // Exercise spoken when the user skips forward or the countdown ends; both paths go to
        // Pause_27.
        ejercicioNext = getResources().getString(R.string.man_m1_5);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        // Obtén una referencia al TextView por su ID
        TextView titulo = findViewById(R.id.titulo);
        // Establece el texto en el TextView
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // Reads the whole GIF from assets into memory for GifImageView. On an IOException the
            // view is left without an image and the rest of the screen still sets up.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Obtén una referencia al ImageView por su ID
        ImageView miImageView2 = findViewById(R.id.ejer26);
        miImageView2.setImageResource(R.drawable.ic_tool_8);

        // Obtén una referencia al LinearLayout por su ID
        LinearLayout info = findViewById(R.id.info);
        // Define el Intent para abrir la nueva actividad
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // While the detail screen is open, the GIF stops and the timer cancels itself on its next
        // tick. Since isPaused is already true, onStop does not set resumeOnStart, so the user
        // must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity26.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the first timer starts at 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity26.this);
            }
        });

        //AD START
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //check for monthly subscription id and if it is ACTIVE user do not need to see ADs
        if(!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //UN-SUBSCRIBED USERS - Monthly
            // SHOW ADs and load into view
            setUpBottomBanner();
        }else {
            // SUBSCRIBED USER - Monthly
            //hide ad view
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                //SUBSCRIBED USER - BI-Yearly
                //hide ad view
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    //SUBSCRIBED USER - Yearly
                    //hide ad view
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        //AD END

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by building a fresh timer from timeRemaining rather than restarting the old one.
        // The previous timer is cancelled first so two timers never tick into the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inicia la animación de la imagen GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Divisor that turns milliseconds left into a percentage of the full length: with
                // duration 35 it is 350, so 35000 / 350 = 100 and 17500 / 350 = 50.
                int i = duration * 10;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, which is also the longest a pause can take to take effect.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds rounded down, e.g. 34999 ms
                            // shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / i);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside a tick is how a pause or cancel actually
                            // stops the countdown; the flags themselves stop nothing.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" switch defaults to true, so cues are spoken until the user turns them
                // off.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can reach this
                    // listener.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only flags the pause; the timer's next tick cancels it and keeps the last
                // timeRemaining for the continue button.
                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the tick cancel the timer, and makes onStop skip
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    // Spoken cue is the "pausa" string followed directly by the current exercise
                    // name, with no separator added.
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity26.this, Pause_26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing means going back from the pause screen does not return to this
                // exercise.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    String text = text1 + text2;
                    ttsManager.initQueue(text);
                }
                // Same destination as a finished countdown in onCountdownFinish.
                Intent intent = new Intent(MainActivity26.this, Pause_27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it right away. Because isPaused is set, closing it
                // with either dismiss button leaves the timer stopped until continue is pressed.
                new MainActivity26.DialogCerrarRutina(MainActivity26.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains toward the other end as the progress
        // value falls from 100 to 0.
        progressBar.setRotation(180.0f);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish always has a manager to
        // speak with.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Tiempo inicial e intervalo
        long remaining = duration * 1000;
        int i = 100;

        countDownTimer = new CountDownTimer(remaining, i) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage formula as the continue listener: 350 ms per percent when
                    // duration is 35.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación de la imagen GIF
        gifImageView.startAnimation();
        // Resuming through performClick reuses the continue logic: the timer restarts from
        // timeRemaining, the GIF animates, and the resume cue is spoken when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was still running is marked for resume. A user pause, or a cancel
        // before leaving, stays as it is when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Safe to call without a null check because onCreate always assigns countDownTimer.
            countDownTimer.cancel();
        }
        // Detiene la animación de la imagen GIF
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Aquí puedes colocar la lógica que deseas ejecutar cuando se preme el botón de retroceso
        new DialogCerrarRutina(MainActivity26.this);
        // Back does not leave the screen directly; it opens the close dialog and pauses, so the
        // user must choose to exit.
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs when the timer reaches zero. It empties the bar, whistles when "pito" is on, speaks the
     * next exercise when "voz" is on, then moves to Pause_27 and finishes.
     */
    private void onCountdownFinish() {
        // Set the progress bar to 0%
        progressBar.setProgress(0);
        // Play the "countdown finished" sound
        if (sharedPref.getBoolean("pito", true)) {
            // "pito" defaults to true like "voz".
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            String text = text1 + text2;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(this, Pause_27.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Zero transition animations plus finish() make the swap to the pause screen look like one
        // screen changing.
        finish();
    }
    /**
     * Called only for users without the stored monthly flag.
     */
    private void setUpBottomBanner() {
        //set up TEST AD Request
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request registers DEVICE_ID as a test device before loading into the banner.
        mBottomBanner.loadAd(adRequest2);

        // Set an AdListener on the AdView to wait for the ad to load
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so load and close events have no effect on the screen.
            @Override
            public void onAdLoaded() {
                // The ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClosed() {
                // The ad is closed and can be shown again
            }
        });
    }

    /**
     * A throwaway wrapper: its constructor builds, wires and shows the dialog, and no reference to
     * it is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses the dialog like the close icon,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            // Transparent window background so only the shape drawn by the dialog layout shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the running timer before leaving.
                    isCanceled = true;
                    // Opens Clase8ActivityEntreno6, then dismisses the dialog before finish() so
                    // it does not outlive this activity.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    dialog.dismiss();
                    finish();
                }
            });

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; the timer stays paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {

            // The banner's pause, resume and destroy follow this activity's lifecycle. The null
            // checks guard against a layout without the banner view.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {

            // Releases the banner when the activity is destroyed, including after the finish()
            // calls above.
            mBottomBanner.destroy();
        }
    }
}
