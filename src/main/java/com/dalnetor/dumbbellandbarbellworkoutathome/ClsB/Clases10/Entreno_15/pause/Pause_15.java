/*
 * Runs a 70-second rest countdown between two superset exercises: it shows the upcoming exercise's
 * title and looping GIF, then opens MainActivity15 when time runs out. onCreate wires every
 * control and starts a CountDownTimer whose ticks update a seconds label and a progress bar. Each
 * tick reads the shared isPaused and isCanceled flags, so any handler that sets them stops the
 * timer on its next tick, while timeRemaining keeps the last count for the continue button to
 * restart from. onStop and onStart use resumeOnStart to carry a running countdown across the
 * screen being hidden. A bottom banner ad is shown unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen placed before MainActivity15; the left and right controls jump straight to
 * MainActivity14 or MainActivity15 without waiting for the countdown.
 */
public class Pause_15 extends AppCompatActivity {
    /**
     * Upcoming exercise name, used as the title, sent to the detail screen and spoken when the
     * rest ends or is skipped forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken only when the left control goes back to MainActivity14.
     */
    String ejercicio0Name;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; it also sets the progress divisor, so both timers scale the bar
     * against the full rest, not against what remains.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts the rest; the next tick sees it and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so a new install counts as not subscribed and sees
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }

    /**
     * commit writes synchronously, so the value is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String pref, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref, flag);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_21);
        ejercicioName = getResources().getString(R.string.barra_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_18);
        ejercicioGif = "barra_m7_18.gif";
        ejercicioVideo = "HM6dOVRtag4";

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is ignored and the GIF view simply stays
        // empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer15);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearlayout = findViewById(R.id.info);
        // Pauses the rest and opens the detail screen; because isPaused is already true, onStop
        // does not set resumeOnStart, so the user must press continue on return.
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // banners
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //checking if user subscribe or not
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three subscription flags hides the banner; no ad is requested in that
            // case.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            //if not subscribed setting Ads
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (spoken cues); both count as on
        // when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String seconds = "70";
        duration = Integer.parseInt(seconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored while it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTSManager to speak the exercise name / rest message
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so the finish and button handlers can queue speech.
        ttsManager.init(this);

        // The cast to long happens before multiplying, giving 70000 milliseconds for 70 seconds.
        long durationMillis = (long) duration * 1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the rest, and dismissing it does not resume; only
                // the continue button restarts the countdown.
                new DialogInfoSuperSet(Pause_15.this);
            }
        });

        // Create a CountDownTimer with the desired duration in milliseconds and a tick interval of 100 milliseconds
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0 to 100 scale: with duration 70 the divisor is
                    // 700, so 70000 ms gives 100, 35000 ms gives 50 and 699 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here leaves timeRemaining at the last running tick, which is
                    // where continue resumes.
                    cancel();
                }
            }

            public void onFinish() {

                // At the end of the rest the whistle and the spoken exercise name each follow
                // their own setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                // Reset the progress bar to 0 when the timer finishes
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task, so backing
                // out of MainActivity15 does not return to the rest screen.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);//nueva actividad
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                // Call finishAffinity() to close all previous activities
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses the countdown behind it; choosing to stay does
                // not restart the timer.
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the rest
                // first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase before restarting, also when onStart triggers this
                // handler after the screen returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Call gifImageView.startAnimation()
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, for example 35000 ms if paused halfway
                // through the 70-second rest.
                long milliseconds = timeRemaining;

                // Create a CountDownTimer with the desired duration in milliseconds and a tick interval of 100 milliseconds
                if (countDownTimer != null) {
                    // Cancels any timer still running, so a second press while counting cannot
                    // leave two timers writing the label and the bar.
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer, and because progress divides by the
                // full duration, the bar continues from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);//nueva actividad
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Stops the countdown at its next tick and keeps timeRemaining; only the spoken cue
        // depends on a setting.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so onStop arms no resume and any pending tick cancels the
                // timer before MainActivity14 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity14.class);//nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the remaining rest and goes to MainActivity15 at once; unlike the natural
                // finish, this plays no whistle and uses finish, not finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);//nueva actividad
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Restarts the GIF on every return, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the resume phrase is spoken and a
            // fresh timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted here and marked for resume; one
        // the user paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the rest.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the exit dialog at once; the object itself is never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, which, like both
            // dismiss buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing keeps onStop from arming a resume, then
                    // the routine's overview screen Clase10ActivityEntreno15 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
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
     * Called only for users without a subscription flag; it requests a banner with the listed
     * device id added as a test device.
     */
    private void setUpBottomBanner() {

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        // The listener is attached after loadAd and both callbacks are empty, so load results do
        // not change the screen.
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
        // Forwards the lifecycle to the banner; the view exists even when subscribed and hidden,
        // so these calls still run in that case.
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
