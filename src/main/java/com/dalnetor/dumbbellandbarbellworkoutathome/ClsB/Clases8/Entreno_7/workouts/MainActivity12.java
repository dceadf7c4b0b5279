/*
 * Runs one timed exercise of a workout sequence: it shows the exercise title, a looping GIF read
 * from the app assets and a 35-second countdown with a progress bar and optional spoken cues, plus
 * a bottom banner ad unless a subscription flag is stored. The countdown state lives in the shared
 * fields isPaused, isCanceled and timeRemaining. Handlers only flip the flags, the running timer
 * cancels itself on its next tick, and the continue button builds a new timer from timeRemaining.
 * Finishing the countdown or tapping right opens Pause_13, tapping left opens Pause_12, and
 * leaving through the close dialog returns to Clase8ActivityEntreno7. onStop and onStart pause and
 * later resume a countdown that was running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Exercise length in seconds. It is used both as the total in milliseconds (times 1000) and as
     * the divisor that turns milliseconds into progress.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * A separate named store that holds only the subscription flags, apart from the default
     * preferences used for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a fresh editor, so every save is its own commit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, which counts as not subscribed and leads to the
     * banner being loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It stays 0 until such a
     * tick happens, and the continue handler restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer cTimer;
    /**
     * Set only by onStop, when it interrupts a countdown that was running, so that onStart knows
     * to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        ejercicioNext = getResources().getString(R.string.man_m2_4);

        //imagen de ejercicio
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);
        //titulo de ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen works.
        try {
            byte[] input = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(input);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Marking the screen paused before opening the detail screen makes onStop skip its
                // auto-resume, so on return the countdown stays paused until continue is tapped.
                isPaused = true;

                Intent actividadinfo = new Intent(MainActivity12.this, DetailActCls.class);
                actividadinfo.putExtra("titulo", titu);
                actividadinfo.putExtra("desc", des);
                actividadinfo.putExtra("gif", g);
                actividadinfo.putExtra("video", v);
                startActivity(actividadinfo);
            }
        });


        //Inicio Temporarizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds gives a starting count of 35000 ms.
        duration = Integer.parseInt("35");

        //info clases
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown stays paused while the info dialog is up and after it closes; only
                // the continue button restarts it.
                isPaused = true;

                DialogInfoGiantSet dialog = new DialogInfoGiantSet(MainActivity12.this);

            }
        });

        //sin anuncios activity banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three subscription keys are checked in turn; any one being true hides the banner,
        // and only when all are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //reanudar pausar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If pause and continue both happen within one tick, the old timer has not yet
                // cancelled itself, and with the flags now cleared it would keep running beside
                // the new one; cancelling it first prevents two timers writing timeRemaining and
                // both reaching onFinish.
                long timeToCount = timeRemaining;
                if (cTimer != null) {
                    cTimer.cancel();
                }
                cTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50, and the integer
                            // division floors values in between.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                cTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioReanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioReanudar);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }

                // The timer is not cancelled here. It stops on its next tick, so timeRemaining
                // keeps the value from the last tick before the pause.
                isPaused = true;
            }
        });

        //atras adelante
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before finish so the running timer cancels on its next tick
                // and its onFinish never opens Pause_13 after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // This reads the field, so the cue names the current exercise, unlike the
                    // right arrow, which names the next one.
                    ttsManager.initQueue(pausa + ejercicioName);
                }

                Intent back = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(back);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The local variable shadows the field; the spoken text is the pause phrase
                    // followed by the next exercise's name.
                    String ejercicioName = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicioName + ejercicioNext);
                }

                Intent next = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(next);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor. Pausing here means that dismissing
                // it without leaving keeps the countdown stopped until continue is tapped.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser to send the store listing address as plain text, with the
                // countdown paused first.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before the countdown starts; the click handlers that use
        // it can only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened: 35 times 1000 gives 35000.
        long timeToCount = duration * 1000;

        cTimer = new CountDownTimer(timeToCount, 100) {
            public void onTick(long millisUntilFinished) {

                // The pause and leave handlers never cancel the timer directly. They set these
                // flags, and the timer stops on its next tick. This also keeps onFinish from
                // opening Pause_13 after the user has left.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds shown, so 34900 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        cTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming goes through the continue button's own handler, so it rebuilds the timer from
        // timeRemaining and also speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is running is marked for auto-resume. A user pause, an open dialog
        // or info screen, or a cancel leaves resumeOnStart false, so the screen returns still
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            cTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the countdown.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * Builds and shows the close-routine dialog from its constructor, and the caller keeps no
     * reference to it. The close icon and the continue button only dismiss it, leaving the
     * countdown paused, while the exit button ends the exercise.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the timer cancel itself on its next tick, then the workout
                    // list screen opens and this screen finishes.
                    isCanceled = true;
                    Intent back = new Intent(getApplicationContext(), Clase8ActivityEntreno7.class); //cambiar de activity
                    startActivity(back);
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
     * Runs at the end of the countdown: it clears the bar, plays the whistle if "pito" is on,
     * speaks the pause phrase with the next exercise's name if "voz" is on, then replaces this
     * screen with Pause_13, with no transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //actividad siguiente
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicioName = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicioName + ejercicioNext);
        }

        Intent next = new Intent(this, Pause_13.class);
        startActivity(next);

        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner(){
        // Requests from the device whose id is in DEVICE_ID are marked as test requests; other
        // devices get normal ads.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);


        // Both callbacks are empty, so loading and closing an ad cause no change on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * Passes the activity's resume, pause and destroy events on to the banner view; the null
     * checks cover a view that was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
