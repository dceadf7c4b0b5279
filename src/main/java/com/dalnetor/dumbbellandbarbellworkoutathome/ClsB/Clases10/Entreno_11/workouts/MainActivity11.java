/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a text view and a progress bar, and then hands off to the
 * Pause_12 screen. One CountDownTimer is live at a time, and every click handler and lifecycle
 * callback steers it through the shared isPaused, isCanceled and timeRemaining fields. Each tick
 * cancels the timer once either flag is set, and resuming builds a fresh timer from timeRemaining.
 * Spoken cues and a whistle follow the default preferences, while subscription flags in a private
 * preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is separate from
     * the default preferences, which hold the voice and whistle switches read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(
                PREF_FILE,
                Context.MODE_PRIVATE);
        return pref;
    }
    /**
     * Returns false for any flag never saved, so a user with nothing stored is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    /**
     * commit() writes synchronously, so a read straight after this call already sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }
    //AdMob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //    Names
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause word when the user goes forward or the countdown ends; the left
     * button speaks ejercicioName instead.
     */
    String ejercicioNext;
    //    Sounds
    private TTSManager ttsManager = null;
    //    Button presses
    private boolean isPaused = false;
    /**
     * Both flags are read on every tick, and either one being true makes the running timer cancel
     * itself, so setting a flag stops the count within one 100 ms tick rather than at once.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue icon and onStart
     * restart the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes it automatically, while a
     * count the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    //    preferencia
    private SharedPreferences sharedPref;
    //    Reloj
    private int duration;

    //    Referencia
    private GifImageView gifImageView;

    //    Texto que cuenta el tiempo
    private TextView textView;

    //    Barra
    private ProgressBar progressBar;

    //    Orientacion
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*
       *
       * Nombre del Ejercicio
       *
       */
        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        // Must match a file name in the app's assets, because the GIF bytes are read from there
        // below and the same name is passed to the detail screen.
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";
        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

//        Nombre del archivo gif en assets
        try {
            // Reads the whole asset into memory before handing it to the view; if the file cannot
            // be opened the IOException is swallowed and the view stays blank while the rest of
            // the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

//        detalle ejercicio
        final String ti = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String de = ejercicioDesc;
        final String gi = ejercicioGif;
        final String vi = ejercicioVideo;

        ImageView ejer_est = findViewById(R.id.ejer11);
        ejer_est.setImageResource(R.drawable.ic_tool_8);

//        DATOS
        LinearLayout detalle = findViewById(R.id.info);
        // Opening the details pauses the count; since isPaused is then already true, onStop
        // schedules no auto-resume and the user resumes with the continue icon.
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the title, description, GIF file name and video value
                // under the keys titulo, desc, gif and video.
                Intent me = new Intent(MainActivity11.this, DetailActCls.class);
                me.putExtra("titulo", ti);
                me.putExtra("desc", de);
                me.putExtra("gif", gi);
                me.putExtra("video", vi);
                startActivity(me);
            }
        });

//        PREFERENCIA
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

//        TIEMPO
        duration = Integer.parseInt("35");

//        INFORMACION DE LA CLASE
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(MainActivity11.this);
            }
        });

//        AD VIEW
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, whatever the other two flags
        // hold; otherwise an ad is requested for it.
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

//        ICONOS
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the saved remaining time, after the earlier
                // timer is cancelled.
                long timeA = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms with the same display, progress and finish logic as the first
                // timer in onCreate, so both copies need matching edits.
                countDownTimer = new CountDownTimer(timeA, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10, which is 350 for 35 seconds, so 35000
                            // ms left gives 100 and 17500 ms gives 50, making the bar a percentage
                            // of the full time.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity11.this.onCountdownFinish();

                    }
                }.start();
                // The voice cue is on unless the "voz" preference has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String hablar_pts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(hablar_pts);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String hablar_pts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(hablar_pts);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last unpaused value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any live timer cancel itself, since this screen is
                // about to be finished and replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz_pause = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(voz_pause + ejerName);
                }
                // Pause_11 is the target for going back; finishing with no transition removes this
                // exercise from the back stack, so Back does not return to it.
                Intent me = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(me);
                overridePendingTransition(0, 0);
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
                    String voz_pause = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioNext;
                    ttsManager.initQueue(voz_pause + ejerName);
                }
                // Going forward and the natural end of the countdown both lead to Pause_12.
                Intent me = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(me);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the count; the dialog's stay options only
                // dismiss it, so the user resumes with the continue icon.
                new DialogCerrarRutina(MainActivity11.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sharing pauses the count first, so returning from the chooser leaves the
                // exercise paused.
                startActivity(Intent.createChooser(sendIntent, "Share with")); // Show sharing dialog
            }
        });

        //        BARRA
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and shrinks toward the opposite edge
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The timer started below touches textView and progressBar on each tick and ttsManager
        // when it finishes, so all three are assigned before start().
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration is in seconds, so 35 gives 35000 ms; the text shows millis / 1000 rounded down,
        // so 34999 ms reads 34.
        long time = (duration * 1000);
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                MainActivity11.this.onCountdownFinish();
            }
        }.start();

//        FULL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close another ad is loaded, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load happens here, so an ad can be ready by the time the user leaves the
        // workout.
        requestNewInterstitial();
    }

    //    ANIMCION GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return; when onStop cut off a running count, clicking continue
        // rebuilds the timer from timeRemaining with the same flags and voice cue as a user tap.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for resume, and the timer is cancelled at
        // once instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Press Back Button
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the count while the
        // dialog is up.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Orden Alert Cancel Workout
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself, so callers only create the object;
         * it can be dismissed by touching outside, and neither way of closing it resumes the
         * count.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

//            CONTINUAR
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

//            SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens the workout's class screen, shows the interstitial only when
                    // the monthly flag is false, and sets isCanceled so the timer stops before
                    // this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));
//                    FULL SCREEN AD
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

//            DIALOGO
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
     * Called from either timer's onFinish; it empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with Pause_12 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz_pause = getResources().getString(R.string.pausa);
            String ejername = ejercicioNext;
            ttsManager.initQueue(voz_pause + ejername);
        }
        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the banner; the
     * listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Lifecycle events are forwarded so the banner pauses, resumes and releases together with
        // the screen.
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

    //    FULL SCREEN AD
    private void requestNewInterstitial() {
        // Each call loads a fresh ad into the same interstitial object, using the same test-device
        // request as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Test-device identifier added to both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
