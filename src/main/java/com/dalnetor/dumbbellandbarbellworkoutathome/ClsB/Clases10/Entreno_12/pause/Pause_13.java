/*
 * Runs a 90-second rest countdown before the next exercise, showing that exercise's title, looping
 * GIF, countdown text and a reversed progress bar, and optionally a bottom ad banner. The
 * countdown is driven by replaceable CountDownTimer instances that share isPaused, isCanceled and
 * timeRemaining. A paused timer cancels itself on its next tick, and the continue button starts a
 * fresh timer from the last recorded timeRemaining. When a timer finishes, or when the next or
 * previous arrows are tapped, the screen optionally whistles or speaks, then starts the following
 * or preceding workout screen. onStop and onStart use resumeOnStart so that leaving the app pauses
 * the countdown and returning restarts it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private TextView textView;
    private int duration;
    private ProgressBar progressBar;

    /**
     * Checked by every timer tick; setting it true stops the running timer at its next 100 ms tick
     * rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for good (arrows or exit dialog), so onStop does not arrange
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown, so onStart knows to resume it;
     * user-made pauses leave it false.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Copied into final locals before being used by the info click listener; ejercicio0Name is
     * what gets spoken when going back to the previous exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; subscription flags live in this named file, apart from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key never written reads as false, so a missing subscription record shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String _subscribe_key) {
        return getPreferenceObject().getBoolean(_subscribe_key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String _subscribe_key, boolean _is_subscribe) {
        getPreferenceEditObject().putBoolean(_subscribe_key, _is_subscribe).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened, the view just stays empty and the countdown still runs.
        gifImageView = findViewById(R.id.gifImageView);
        InputStream gif = null;
        try {
            gif = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gif);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        final String titulo = ejercicioName, desc = ejercicioDesc, gif2 = ejercicioGif, video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Because isPaused is already true
                // when onStop runs, no automatic resume is arranged, so the user must tap continue
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag. When it is false the ad is loaded
        // whatever the other two flags hold, and when it is true the banner ends up GONE.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds; both the timer length and the progress scaling come from
        // this one value.
        String string = "90";
        duration = Integer.parseInt(string);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that the bar, whose progress falls as time runs out, empties in the opposite
        // visual direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening: 90 * 1000 = 90000 ms.
        final long durationInMilliseconds = duration * 1000;

        ImageView infoWeider = (ImageView) findViewById(R.id.buttonInfoClases);
        infoWeider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_13.this);
            }
        });

        // Ticks every 100 ms over the full rest. Each tick either cancels the timer, when paused
        // or canceled, or updates the display and records timeRemaining.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Scales remaining time to 0–100: for example 45000 ms / (90 * 10) = 50, so
                    // halfway through the bar shows 50.
                    int progressCount = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressCount);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound settings default to on when never set. The spoken text is the
                // exercise that comes next.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String initQueue = ejercicioName;
                    ttsManager.initQueue(initQueue);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this and the earlier activities in the task, so back from
                // the next screen does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the countdown. If the user picks continue there, the
                // timer stays stopped until the continue button is tapped.
                new DialogCerrarRutina(Pause_13.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Resume handler, also triggered programmatically from onStart. It clears both flags and
        // starts a new timer for whatever time was last recorded.
        ImageView imageView = (ImageView) findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String i2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(i2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, a pause at 37400 ms left makes the new timer run 37.4 s, while the
                // progress math still uses the full 90-second scale, so the bar continues from
                // about 41.
                long duration10 = timeRemaining;

                // The old timer has normally cancelled itself already on a paused tick; cancelling
                // again makes sure two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick logic is identical to the first timer's, so pause, cancel and the
                // progress formula behave the same after a resume.
                countDownTimer = new CountDownTimer(duration10, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progressCount = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressCount);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String initQueue = ejercicioName;
                            ttsManager.initQueue(initQueue);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer object stays referenced and stops itself
                // on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String i1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(i1);
                }
            }
        });

        ImageView atras = (ImageView) findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps any tick still pending from touching views, and keeps
                // onStop from arranging a resume after this screen finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String i2 = ejercicio0Name;
                    ttsManager.initQueue(i2);
                }
                // Unlike the timer's finish, only this activity is closed with finish(), not the
                // whole task affinity.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView adelante = (ImageView) findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead speaks the upcoming exercise name and opens the same next screen
                // the countdown would reach on its own.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String i2 = ejercicioName;
                    ttsManager.initQueue(i2);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start; the countdown only restarts if onStop was the one that
        // paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so that a resume after leaving the app follows
            // the same path as a user tap, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; a user pause
        // or a departing screen stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown, like
        // the close button.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // addTestDevice marks the listed device ID so that this device receives test ads from the
        // ads library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Set an AdListener.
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
     * Builds and shows the exit-confirmation dialog as soon as it is constructed; callers create
     * it and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside tap closes the dialog like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);    // set custom dialog layout

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the screen canceled before finishing means onStop will not set
                    // resumeOnStart, and any pending tick cancels the timer.
                    isCanceled = true;
                    finish();
                    // Leaves the rest countdown and opens the routine screen for this workout
                    // instead of moving on to the next exercise.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
