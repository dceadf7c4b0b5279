/*
 * Runs one timed exercise screen. It shows a looping GIF read from assets and counts down a fixed
 * interval, updating a seconds label and a rotated progress bar, then moves on to Pause_20 when
 * the countdown ends. Pausing works through the shared flags isPaused and isCanceled: each timer
 * tick checks them and cancels the running CountDownTimer, and the last value saved in
 * timeRemaining is where the continue button restarts from. onStop and onStart work together
 * through resumeOnStart to halt a running countdown and restart it when the screen comes back into
 * view. Voice cues through TTSManager and a whistle depend on default shared preferences, and a
 * banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private int duration;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Read on every tick of whichever timer is running. Setting this or isCanceled makes the next
     * tick cancel the timer, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Written only by ticks that run while not paused or cancelled; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so a pause the user made stays
     * in place after leaving the screen and returning.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the value of Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Any key never saved reads as false, so a user with no stored subscription gets the ad
        // banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // SET FIRST PICTURE in CYCLE
        ImageView imageView1 = (ImageView)findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_09);

        // TITULO - INFORMATION ABOUT EXERCISE - BUTTON_INFO
        ejercicioName = getResources().getString(R.string.barra_m9_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
        ejercicioGif = "barra_m9_10.gif";
        ejercicioVideo = "ochDgxyniyw";
        ejercicioNext = getResources().getString(R.string.barra_m9_10);
        // These final copies let the anonymous info-click listener capture the exercise details.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF IMAGE VIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory and given to the view as bytes; if opening or
            // reading throws IOException, the view just shows no animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // HOW MANY EXERCISES??
        ImageView ejer = (ImageView)findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ll = (LinearLayout) findViewById(R.id.info);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Because isPaused is already true, onStop will not set resumeOnStart when the
                // detail screen covers this one, so the user must press continue on return.
                isPaused = true;

                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        // GET DEFAULT SHARED PREFERENCE VALUE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity19.this);

        // DURATION IN SECONDS
        String durationStr = "35";
        // Drives both the timer length (35 × 1000 = 35000 ms) and the progress divisor (35 × 10 =
        // 350).
        duration = Integer.parseInt(durationStr);

        // DIALOG
        ImageView imageviewinfo = (ImageView)findViewById(R.id.buttonInfoClases);
        imageviewinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // The countdown is frozen before the info dialog object is created; nothing in
                // this listener resumes it.
                isPaused = true;

                new DialogInfoClase9Entreno11(MainActivity19.this);
            }
        });

        // assign mBottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // CONTINUAR Button
        ImageView imageview_continuar = (ImageView)findViewById(R.id.continuar);
        imageview_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling any existing timer first keeps two timers from ticking at once, for
                // example when continue is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer runs only for the saved remaining time, ticks every 100 ms
                // and uses the same tick and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Called when timer ticks (every 100 ms)
                            long seconds = millisUntilFinished / 1000L;
                            textView.setText(String.valueOf(seconds));

                            // Update progressBar
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Called when timer finishes
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so voice cues play unless they have been
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(proxEj);
                }
            }
        });

        // PAUSA Button
        ImageView imageview_pausa = (ImageView)findViewById(R.id.pausa);
        imageview_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(proxEj);
                }

                // Only the flag is set here; the timer cancels itself on its next tick, so
                // timeRemaining keeps the last shown value for continue.
                isPaused = true;;
            }
        });

        // PREVIOUS EXERCISE Button
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer at its next tick and makes onStop skip
                // resumeOnStart while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(proxEj+ejercicioName);
                }

                // The left button leads to Pause_19, while skip and a finished countdown both lead
                // to Pause_20. Zero transition animations make the change instant, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // SKIP EXERCISE Button
        ImageView imageview_skip_exercise = (ImageView)findViewById(R.id.right);
        imageview_skip_exercise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String proxEj = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(proxEj+ejercicioNext);
                }

                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close ACTIVITY
        ImageView imageview_close = (ImageView)findViewById(R.id.buttonClose);
        imageview_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor; the countdown is frozen at the next
                // tick and stays frozen unless continue is pressed.
                new DialogCerrarRutina(MainActivity19.this);

                gifImageView.stopAnimation();

                isPaused = true;;
            }
        });

        // SHARE ACTIVITY
        ImageView imageview_share = (ImageView)findViewById(R.id.buttonShare);
        imageview_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Sends a fixed plain-text body through the system chooser after freezing the
                // countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors the direction in which it empties as the progress
        // value falls.
        progressBar.setRotation(180); // Rotate the progress bar by 180 degrees
        textView = findViewById(R.id.timer);

        // Initialize TTSManager
        ttsManager = new TTSManager();
        // The text-to-speech manager is created after the click listeners are registered but
        // before the first countdown starts.
        ttsManager.init(MainActivity19.this);

        // Calculate total duration in milliseconds
        final long totalDuration = duration * 1000L;

        // The first countdown starts as soon as the screen is created, from the full duration,
        // with a tick every 100 ms.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Called when timer ticks (every 100 ms)
                    long seconds = millisUntilFinished / 1000L;
                    textView.setText(String.valueOf(seconds));

                    // Update progressBar
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Called when timer finishes
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick reuses the continue button's logic, so the new timer
            // is built from timeRemaining and the voice cue plays just as for a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. cancel stops it at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // prohibir regresar atras cuando la clase está en curso
        new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog inside its constructor, so callers keep no reference
     * to it. The close icon and the continue button only dismiss it, which leaves the countdown
     * paused. The exit button cancels the countdown, opens Clase9ActivityEntreno11 and finishes
     * this activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside touch,
            // which has the same effect as the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imagen_cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            imagen_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled keeps onStop from marking the countdown for resumption while this
                    // activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));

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
     * Called from onFinish of both the first timer and any timer made by the continue button.
     */
    private void onCountdownFinish() {
        // Reset progressBar
        progressBar.setProgress(0);

        // The "pito" whistle preference also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String proxEj = getResources().getString(R.string.pausa);
            // The spoken cue is the pause string followed directly by ejercicioNext, with no
            // separator.
            ttsManager.initQueue(proxEj+ejercicioNext);
        }

        // Move to next exercise
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for the request before loading the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events change nothing on this
        // screen.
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
        // Forwarding the lifecycle lets the AdView pause and resume with the activity, even when
        // it is hidden and no ad was requested.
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
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
