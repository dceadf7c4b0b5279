/*
 * Runs a 70-second rest countdown before the next exercise in a workout sequence. It shows the
 * upcoming exercise's name, an animated GIF, the seconds left and a progress bar that drains as
 * time passes. A CountDownTimer ticks every 100 ms. The pause, info, share, close, back and
 * navigation actions only set isPaused or isCanceled, and the next tick then cancels the timer, so
 * timeRemaining keeps the last value shown. The continue button starts a fresh timer from that
 * value, and onStop/onStart use the same path to pause and auto-resume a running countdown. When a
 * countdown ends it may whistle and speak per the default preferences, then opens MainActivity16,
 * and a bottom ad banner loads unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set once in onCreate; ejercicio0Name is spoken only by the left button, which goes back to
     * MainActivity15, while ejercicioName is shown as the title and spoken before MainActivity16
     * opens.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just the timers the
     * activity itself stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the display and the timer while still allowing a resume; isCanceled marks
     * that the user is leaving this screen. Either flag makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Private file (mode 0) for subscription flags; the whistle and voice switches are read from
     * the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB"; // Shared Preferences File for Storing values
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY) {
        return getPreferenceObject().getBoolean(KEY, false);
    }
    public void saveSubscribeItemValueToPref(String KEY, boolean value) {
        // commit() writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);//ejercicio0
        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioVideo = "_aokq5sk1fw";
        ejercicioGif = "barra_m3_5.gif";

        TextView setTitulo = (TextView) findViewById(R.id.titulo);
        setTitulo.setText(ejercicioName);

        // The GIF is read whole from assets into a byte array; on an IOException the view gets no
        // bytes and setup continues without the animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            String nombre = ejercicioGif;
            byte[] bytes = IOUtils.toByteArray(getAssets().open(nombre));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final ImageView setImage16 = (ImageView) findViewById(R.id.ejer16);
        setImage16.setImageResource(R.drawable.ic_ejercicios);
        setImage16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView setImage = (ImageView) findViewById(R.id.image);
        setImage.setImageResource(R.drawable.clases_b_03);
        // Tapping the info row pauses the countdown and opens DetailActCls with the exercise's
        // title, description, GIF asset name and video id as extras.
        LinearLayout clicV = (LinearLayout) findViewById(R.id.info);
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        clicV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent descIntent = new Intent(Pause_16.this, DetailActCls.class);
                descIntent.putExtra("titulo", titulo);
                descIntent.putExtra("desc", desc);
                descIntent.putExtra("gif", gif);
                descIntent.putExtra("video", video);
                startActivity(descIntent);
            }

        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //check item purchased or not
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else mBottomBanner.setVisibility(View.GONE);
            } else mBottomBanner.setVisibility(View.GONE);
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // get horn
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 70 seconds; duration is also the divisor base for the
        // progress value in onTick.
        String durationString = "70";
        duration = Integer.parseInt(durationString);

        // Initialize progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        // Initialize textView
        textView = (TextView) findViewById(R.id.timer);
        // Initialize Text-to-Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70000 milliseconds, the total the first timer counts down from.
        long durationInSeconds = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown like the other overlay actions and builds the info dialog
                // with this activity as its context.
                DialogInfoGiantSet alert = new DialogInfoGiantSet(Pause_16.this);
            }
        });

        // Counter
        countDownTimer = new CountDownTimer(durationInSeconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly: the flags are checked here and the timer
                // cancels itself on its next 100 ms tick, leaving the label, bar and timeRemaining
                // at their last values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Reducing the current progress
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The "pito" and "voz" switches default to true when unset, so the whistle and the
                // spoken name both play unless the user turned them off.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so
                // MainActivity16 is left as the only one.
                finishAffinity();
            }

        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown first, then the GIF stops and the countdown
                // pauses; the user must tap continue to resume after dismissing it.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_16.this);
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
                // Pauses the countdown and offers a fixed plain-text message through the system
                // chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase if voice is on, restarts the GIF and clears both flags
                // before building the new timer, so its ticks are not cancelled right away.
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(titulo);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =   false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any timer still running, so two timers never update the label and
                    // bar at once when continue is tapped while not paused.
                    countDownTimer.cancel();
                }
                // Counts down only the remaining milliseconds. The progress formula still divides
                // by duration*10, so the bar resumes at the level where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Reducing the current progress
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing keeps timeRemaining as it is; only the continue button resumes from it.
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled lets any tick that arrives before the activity finishes
                // cancel the timer instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                Intent ejer1 = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(ejer1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity16 without the
                // whistle; with voice on, the exercise name is still spoken.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }
                Intent ejer1 = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(ejer1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart runs once. performClick goes through
        // the continue handler, which also speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for auto-resume; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the close dialog and pauses the countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor alone builds and shows the dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen canceled so pending ticks stop the timer, then finishes and
                    // returns to Clase13ActivityEntreno3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set by the caller, so the countdown stays paused
                    // until continue is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    private void setUpBottomBanner() {

        // The request lists the test device id before the banner loads; the listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Forwards the activity's resume, pause and destroy to the banner; the null checks cover a
        // layout without the banner view.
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
