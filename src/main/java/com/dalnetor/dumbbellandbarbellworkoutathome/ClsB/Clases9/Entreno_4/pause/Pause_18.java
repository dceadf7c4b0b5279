/*
 * Runs a 60-second rest countdown between exercises of a workout sequence, then opens the exercise
 * screen that follows when time runs out. A CountDownTimer ticks every 100 ms and writes the
 * remaining time into timeRemaining. Every control that interrupts the rest (info, share, pause,
 * close, back) only sets isPaused, and the running timer cancels itself on its next tick. The
 * continue button builds a fresh timer from timeRemaining. onStop and onStart reuse that same
 * button to suspend and resume a countdown the user did not pause. Banner ads load only when no
 * stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance has one active countdown at a time; countDownTimer is replaced rather than
 * restarted whenever the rest is resumed.
 */
public class Pause_18 extends AppCompatActivity {

    /**
     * Passed to the ad request builder so that this device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken when stepping back to the previous screen and ejercicioName when
     * moving forward; here both load the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Default preferences holding the sound settings: the "pito" flag for the whistle and the
     * "voz" flag for spoken cues, both treated as on when absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds; it is both the initial timer length and the divisor that scales
     * milliseconds into 0–100 progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer on its next tick and is set by every interrupting control;
     * isCanceled also marks the rest as abandoned, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds seen by the last tick that ran while unpaused; the continue button
     * restarts from this value, so a resume can re-count up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to interrupt a running countdown, and consumed once by
     * onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Subscription flags live in this separate file, read through the helpers below rather than
     * the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never stored, so a fresh install shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait keeps rotation from recreating the activity, which would start a new
        // full-length timer in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_7);

        ejercicioName = getResources().getString(R.string.man_m6_7);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);

        ejercicioGif = "man_m6_7.gif";

        ejercicioVideo = "AETP48Un85M";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, leaving the animation view empty while the
        // rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer18 = (ImageView) findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colours with the red tint.
        ejer18.setColorFilter(ContextCompat.getColor(Pause_18.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {



                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen opens, onStop does not
                // schedule a resume, so the countdown stays stopped on return until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                Pause_18.this.startActivity(intent);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; the ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Relies on mBottomBanner having been looked up just above.
            setUpBottomBanner();
        }

        TextView descanso = (TextView) findViewById(R.id.textPausa);
        descanso.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length fixed at 60 s, which gives a millisInFuture of 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as its progress falls from 100 toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech is set up once here and shared by every spoken cue in this activity.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);

        // The int product 60 * 1000 = 60000 is computed before widening to long.
        long millisInFuture = duration * 1000;

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(Pause_18.this);
            }
        });

        // Ticks every 100 ms over the full rest; each tick refreshes the seconds label, the bar
        // and timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly: the next tick sees the flag and stops
                // it, so the display freezes at the last unpaused tick.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Update TextView and ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to 0–100: with duration 60 the divisor is 600, so
                    // 45000 ms left gives 75 and 300 ms gives 0. The label above truncates to
                    // whole seconds, so 999 ms shows 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when a countdown runs out unpaused; it plays the cues that lead into
            // the exercise and then hands over to its screen.
            public void onFinish() {
                // Both cue flags default to true, so sound and speech play until the user turns
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_18.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                // Zero transition animations make the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                finishAffinity(); //Close all activities
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The rest is paused while the dialog is up; the dialog's dismiss buttons do not
                // restart it, so the continue button is still needed afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sharing pauses the rest, and a chooser is shown rather than a default app.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The only resume path, used both by the user and by onStart after an interrupted
        // countdown; it discards any old timer and starts a new one from timeRemaining.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The continue cue is spoken on every resume, including the automatic one from
                // onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing with timeRemaining at 42300 gives a new 42.3 s timer. The
                // progress divisor stays duration * 10, so the bar resumes at 70 instead of
                // refilling.
                long millisInFuture = timeRemaining;
                // Cancelling the previous timer keeps two timers from ticking and finishing
                // together, which would open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be mirrored
                // in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Update TextView and ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_18.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity(); //Close all activities
                    }
                }.start();
            }
        });

        // Pausing keeps the remaining time in timeRemaining and stops the timer only through the
        // flag on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set the canceled flag to true
                isPaused = true;
                // Both flags are set so the current timer stops and onStop, triggered by leaving,
                // does not schedule a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                    // Steps back to the previous exercise screen; finish closes only this
                    // activity, unlike the finishAffinity used after a completed rest.
                    Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Set the canceled flag to true
                isPaused = true;
                // Skipping the rest stops the timer the same way, and the upcoming exercise is
                // announced as if the countdown had finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                    Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
        });
    }



    /**
     * Confirm-exit dialog that is built and shown entirely in its constructor, so callers only
     * instantiate it; it reads and writes the enclosing activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Dismissing leaves isPaused set, so the rest stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

//Close
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // isCanceled is set before finish so that onStop does not arrange a resume for
                    // an abandoned rest.
                    isCanceled = true;
                    finish();
                    // Returns to the workout's overview screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });

            // Shown only after all listeners are attached.
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation when the screen becomes visible again, and resumes a
        // countdown onStop paused. One the user paused earlier stays stopped until the continue
        // button is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume a second
        // time.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler at once, building a new timer from the
            // timeRemaining kept by onStop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted here; a user pause or a cancel
        // leaves resumeOnStart false. Example: the screen turns off with 30 s left, resumeOnStart
        // is set, and on return the rest continues from about 30 s.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The animation is stopped in every case and restarted unconditionally by onStart.
        gifImageView.stopAnimation();
    }


    /**
     * Back does not leave directly; it pauses the rest and asks for confirmation through the same
     * dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Reached only when no subscription flag is set.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.

            }
        });
    }

    @Override
    public void onResume() {
        // Resume the AdView.
        super.onResume();
        // The banner is looked up in onCreate for subscribers too, so these lifecycle calls reach
        // a hidden banner as well.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pause the AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Destroys the banner whether or not an ad was ever loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
