/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from the app's assets,
 * and a 35-second countdown that drives a text readout and a flipped progress bar. The flags
 * isPaused and isCanceled let the pause, info, share, close and arrow controls stop the running
 * timer at its next tick. timeRemaining, saved on each accepted tick, lets the resume control
 * start a fresh timer from where the old one stopped. When the countdown ends or an arrow is
 * pressed, it may play a whistle and queue a spoken cue, then opens a rest screen and finishes
 * itself. A bottom ad banner is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Exercise texts are set once in onCreate. The info screen receives the name, description, GIF
     * asset name and video id as extras, and ejercicioNext is spoken before the following rest
     * screen.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 35 in onCreate. It also scales the progress value, so
     * changing it rescales both the timer and the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * onTick only updates the screen while both flags are false; otherwise the timer cancels
     * itself on its next callback instead of being stopped directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; the resume listener builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart can restart it by simulating
     * a tap on the resume control.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode. Subscription flags live in the PREF_FILE store, apart from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * An id that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeId) {

        return getPreferenceObject().getBoolean(SubscribeId, false);

    }

    public void saveSubscribeItemValueToPref(String SubscribeId, boolean value) {

        // commit writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(SubscribeId, value).commit();

    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = getResources().getString(R.string.barra_m3_9);

        ImageView ejercicioImagen = findViewById(R.id.image);
        ejercicioImagen.setImageResource(R.drawable.clases_b_09);

        TextView ejercicioTitle = findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen keeps working.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous info listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejercicioImagen2 = findViewById(R.id.ejer10);
        ejercicioImagen2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here stops the countdown at its next tick. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, and the timer stays stopped on
                // return until resume is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 35-second exercise.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The created object is not stored here; the timer stays paused after this tap.
                DialogInfoClase9Entreno3 dialogInfoClase9Entreno3 = new DialogInfoClase9Entreno3(MainActivity10.this);

            }
        });

        // payment status check
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three plans hides the banner; with none set, an ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //ads end here

        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Example: paused with 12,400 ms shown, so the new timer runs 12,400 ms and the
                // readout continues from 12.
                long remaining = timeRemaining;

                // The old timer is cancelled first so that two timers never tick against the same
                // fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by 10 × duration maps the time left to 100 down to 0: with
                            // duration 35, 35,000 ms gives 100 and 17,500 ms gives 50.
                            int progressInPercent = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progressInPercent);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer from inside its own callback; timeRemaining keeps
                            // the last accepted value for a later resume.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // voice off.
                if (sharedPref.getBoolean("voz", true)) {

                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);

                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);

                }
                // Set after the cue is queued. The running timer notices the flag on its next
                // tick, about 100 ms later, and cancels itself.
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer before this activity
                // finishes and the Pause_10 screen opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String tts = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(tts);

                }
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                // Zero animations make the switch to the rest screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextExercise = (ImageView) findViewById(R.id.right);
        nextExercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String tts = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(tts);

                }
                // The forward arrow leads to the same Pause_11 screen as a finished countdown, so
                // skipping and completing end the same way.
                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarMainActivity = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarMainActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it. isPaused stays true, so
                // the timer does not restart until resume is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the
        // progress value falls.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are attached. They only use it when tapped, which happens
        // once onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity10.this);

        // 35 × 1000 = 35,000 ms for the first run.
        long duration2 = duration * 1000;

        // A 100 ms interval means a pause or cancel takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(duration2, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressInPercent = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progressInPercent);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, and also right after onCreate on first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick goes through the resume listener, so the timer is rebuilt from
            // timeRemaining and the voice cue is spoken again.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for automatic resume; one the user paused stays paused
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // timer meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Set to 0 directly, because the last tick may fire with a little time left and leave the
        // bar just above zero.
        progressBar.setProgress(0);
        // The "pito" preference defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String tts = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(tts);

        }
        Intent intent = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Ads are requested with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Null guards keep these lifecycle forwards from failing if the banner view was not found
        // in the layout.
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
     * Building one creates and shows the exit-confirmation dialog; callers don't keep the
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or outside tap dismiss it, which acts like
            // Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnCerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise cancelled before leaving so that any late tick cancels
                    // the timer instead of updating views.
                    isCanceled = true;
                    // Leaving returns to the Clase13ActivityEntreno10 screen, and this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

}
