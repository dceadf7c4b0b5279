/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown with a progress bar and seconds text. When the count
 * reaches zero, or the user steps forward, it moves to Pause_11; stepping back moves to Pause_10.
 * A running timer is not stopped directly but through the shared isPaused and isCanceled flags,
 * which the next onTick checks before cancelling itself, while timeRemaining keeps the last tick
 * so the continue button can build a new timer from there. onStop interrupts a running countdown
 * and onStart resumes it through resumeOnStart, and pause, resume and destroy are forwarded to the
 * banner ad, which is loaded only when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /** Preference name */
    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that takes attention away from the exercise (info, pause, dialogs,
     * share); the timer is not cancelled here but on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so a later tick cancels the timer and onStop
     * does not treat it as running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button uses it as the start value of the
     * new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor that maps remaining milliseconds onto the
     * progress bar.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens the private (mode 0) file PREF_FILE, which holds the subscription flags, separate from
     * the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the id was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemId, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Title, description, asset GIF name and video id are passed on to the detail screen;
        // ejercicioNext is what gets announced when moving forward.
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext =  getResources().getString(R.string.barra_m7_14);

        // Image
        ImageView MImage = findViewById(R.id.image);
        MImage.setImageResource(R.drawable.clases_b_09);
        // Título
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory before handing it to the view; if the asset
        // cannot be opened, the view is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Para poder llevar el string a otra clase
        final    String  titu =  ejercicioName;
        final    String  des =  ejercicioDesc;
        final    String  g =  ejercicioGif;
        final    String  v =  ejercicioVideo;

        //********************************************************************************************
        // Abrir clase Ejercicio
        ImageView mABMainButton = findViewById(R.id.ejer10);
        mABMainButton.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = findViewById(R.id.info);

        // Opening the detail screen only sets isPaused; the countdown cancels itself on its next
        // tick and timeRemaining keeps where it stopped, so the continue button can resume it
        // later.
        linear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(MainActivity10.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });


        //********************************************************************************************
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity10.this);
        // 35 seconds; with this value the progress formula gives 100 at the start and falls to 0
        // at the end.
        duration = Integer.parseInt("35");
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog
                new DialogInfoClase9Entreno4(MainActivity10.this);
            }
        });
        // AdMob adView setup
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad is loaded; when it is false the banner is
        // set up, whatever the other flags hold.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Subscribed: hide the banner
            mBottomBanner.setVisibility(View.GONE);

            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // Not subscribed: show the banner
            setUpBottomBanner();
        }

        final ImageView yes = findViewById(R.id.continuar);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restarts the exercise: clears both flags, cancels any timer still held and
                // builds a new one that counts down from timeRemaining, with the same tick
                // handling as the first timer.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // CountDownTimer starts with remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long t) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(t / 1000));
                            // Worked example: with duration 35 the divisor is 350, so t = 35000
                            // gives 100, t = 17500 gives 50 and t = 349 gives 0.
                            int i1 = (int) (t / (duration * 10));
                            progressBar.setProgress(i1);
                            timeRemaining = t;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play until the user turns them off.
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is left to cancel itself on its next tick, and its last remaining time
                // stays in timeRemaining for the continue button.
                isPaused = true;
            }
        });

        // Atrás
        ImageView left = findViewById(R.id.left);

        // Abrir clase Pause--Left
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so neither the running timer nor onStop treats the exercise
                // as still active once this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }
                // Inicia actividad Left
                Intent intentPause = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intentPause);
                // overridePendingTransition(0, 0) switches screens without an animation; finish()
                // removes this screen so going back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Adelante
        ImageView right = findViewById(R.id.right);

        // Abrir clase Pause--Right
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same as the back arrow, but it announces ejercicioNext and opens Pause_11, the
                // screen onCountdownFinish also opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }
                // Inicia actividad Right
                Intent intentPause = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intentPause);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Cerrar Rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // from running out behind the dialog.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Share the store link
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // A chooser lets the user pick which app receives the plain-text link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Barra de progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored as its progress drops toward 0.
        progressBar.setRotation(180);
        // Temporizador
        textView = (TextView) findViewById(R.id.timer);

        // Set up Text-to-Speech engine.
        ttsManager = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager();
        // Created before the first timer starts and before any click can arrive, since the click
        // handlers and onCountdownFinish call it.
        ttsManager.init(this);

        // Set timer in seconds
        long millisInFuture = duration * 1000;
        // Started last in onCreate, after progressBar and textView are found, because onTick
        // writes to both.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {

            public void onTick(long t) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(t / 1000));
                    int i1 = (int) (t / (duration * 10));       // para ajustar la barra al tiempo
                    progressBar.setProgress(i1);
                    timeRemaining = t;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

    }
    //Gif
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so on first
        // start it only restarts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resumed timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted; one already paused or
        // cancelled is left as is and will not resume on its own.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; like the close button, it opens the close dialog and
        // pauses the exercise.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when the count reaches zero: it resets the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }
        startActivity(new Intent(MainActivity10.this, Pause_11.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {

        // The builder registers DEVICE_ID as a test device for this ad request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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

        // The null check covers the case where findViewById found no banner view in the layout.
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
     * Builds and shows the close-routine dialog in its constructor, so callers create it only for
     * that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it; like the close and
            // continue buttons, this leaves the exercise paused until the continue button on the
            // screen is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before leaving so any late tick cancels the timer instead
                    // of updating the screen; Clase12ActivityEntreno12 is then started and this
                    // screen finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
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
}
