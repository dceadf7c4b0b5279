/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title, an animated
 * GIF loaded from assets and a 35-second countdown drawn as a number and a progress bar. Three
 * flags, isPaused, isCanceled and resumeOnStart, plus timeRemaining, are shared by the timer
 * callbacks, the button listeners and the lifecycle methods, so pausing only sets a flag and the
 * next tick does the stopping. When the count ends, or the right arrow is pressed, the screen
 * opens Pause_13 and finishes; the left arrow opens Pause_12 instead. Spoken cues and a whistle
 * are gated by boolean switches in the default shared preferences, and a bottom ad banner is
 * loaded only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Name of the private preference file holding subscription flags, kept apart from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving on to the
     * screen that follows.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the display on the next tick, while isCanceled also marks that the screen is
     * being left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription item never saved, which makes the ad banner the default.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String item, boolean b) {
        getPreferenceEditObject().putBoolean(item, b).commit();
    }

    /**
     * Builds the whole screen: loads exercise data, wires every button listener, creates the TTS
     * manager and starts the first countdown. Listeners use textView, progressBar and ttsManager,
     * which are assigned further down; this works because the listeners only run after onCreate
     * returns.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.barra_m3_4);
        final ImageView fullImageView = findViewById(R.id.image);
        fullImageView.setImageResource(R.drawable.clases_b_15);
        final TextView titulo_general = findViewById(R.id.titulo);
        titulo_general.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException ignored) {
        }

        // Final copies are made so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels itself on its next
        // tick and onStop will not queue an automatic resume.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds; duration keeps it for the progress-bar arithmetic in
        // every onTick.
        final int time = Integer.parseInt("35");
        duration = time;

        final ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity12.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; the biyearly and yearly flags are
        // only read in that case, and only hide the banner again. With the monthly flag false, the
        // ad is loaded regardless of the other two flags.
        boolean isSubed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubed) {
            mBottomBanner.setVisibility(View.GONE);
            isSubed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubed) {
                mBottomBanner.setVisibility(View.GONE);
                isSubed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = findViewById(R.id.continuar);
        // Resumes after any pause by building a fresh timer from timeRemaining, since a cancelled
        // timer is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingMillis = timeRemaining; // Obtén el tiempo restante actual

                // Cancels any timer still alive so two timers cannot both drive the display and
                // both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingMillis, 100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        // A pause is carried out lazily here: the first tick after isPaused or
                        // isCanceled is set cancels the timer, leaving timeRemaining at its last
                        // running value.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage: with duration 35 the divisor is 350, so
                            // 35000 ms gives 100, 17500 ms gives 50, and 349 ms gives 0.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" switch defaults to true, so voice prompts play until the user turns
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }
            }
        });
        final ImageView pausa = findViewById(R.id.pausa);
        // Pausing only stops the animation and sets the flag; the countdown stops itself on its
        // next tick, within about 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });
        final ImageView fab_left2 = findViewById(R.id.left);
        // Both flags are set before finishing so any tick that still arrives cancels the timer
        // rather than updating views of a closing screen.
        fab_left2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pausa = getResources().getString(R.string.pausa);
                    final String voice_nombre = ejercicioName;
                    ttsManager.initQueue(sn_pausa + voice_nombre);
                }
                final Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView fab_right2 = findViewById(R.id.right);
        // Same exit path as the end of the countdown, leading to Pause_13 and speaking the next
        // exercise name, but without the whistle.
        fab_right2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_pausa = getResources().getString(R.string.pausa);
                    final String voice_nombre = ejercicioNext;
                    ttsManager.initQueue(sn_pausa + voice_nombre);
                }
                final Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView btnClose = findViewById(R.id.buttonClose);
        // The dialog object is built only for its side effect: its constructor shows the dialog,
        // so the reference is never used.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final DialogCerrarRutina showCustomDialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        final ImageView btnShare = findViewById(R.id.buttonShare);
        // Sharing pauses the workout; the user resumes with the continue button on return.
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as the progress value
        // falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);
        // Converts seconds to milliseconds for the timer, so 35 becomes 35000.
        final int durationInMillis = time * 1000;

        // Initial countdown ticking every 100 ms; its tick logic matches the one created by the
        // continue button.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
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

    /**
     * Restarts the GIF each time the screen becomes visible, and if onStop interrupted a running
     * countdown, resumes it by clicking the continue button, which restarts from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is stopped here and flagged for resume; a
     * countdown the user paused stays paused after returning.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks through the close dialog, whose exit button
     * returns to the workout list screen.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina showCustomDialog = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a transparent, untitled dialog as soon as it is constructed. The close and
     * continue buttons only dismiss it and leave the workout paused; the exit button ends this
     * screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button exit = dialog.findViewById(R.id.buttonSalir);
            final Button cont = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Setting isCanceled before finishing keeps onStop from scheduling a resume
                    // and makes any late tick cancel the timer.
                    isCanceled = true;
                    final Intent i = new Intent(getApplicationContext(), Clase12ActivityEntreno8.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });
            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs from either timer when the count ends: clears the bar, plays the whistle if "pito" is
     * on, speaks the next exercise if "voz" is on, then replaces this screen with Pause_13 without
     * a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String sn_pausa = getResources().getString(R.string.pausa);
            final String voice_nombre = ejercicioNext;
            ttsManager.initQueue(sn_pausa + voice_nombre);
        }
        final Intent i = new Intent(this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, then loads it into the banner;
     * the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = null;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * The null checks in these lifecycle methods guard against mBottomBanner being unset before
     * onCreate assigns it.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner so the ad view's resources are released together with the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
