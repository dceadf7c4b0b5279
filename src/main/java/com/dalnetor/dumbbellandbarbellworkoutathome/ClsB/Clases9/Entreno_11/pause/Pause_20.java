/*
 * Runs a 60-second rest countdown before one exercise, showing its looping GIF, its name, a
 * seconds counter and a shrinking progress bar, then hands over to MainActivity20. A single
 * CountDownTimer, rebuilt on each resume, drives the display. Pausing works through the shared
 * flags isPaused and isCanceled, which each tick checks before cancelling itself, and through
 * timeRemaining, which records the last tick so a new timer can continue from there. Lifecycle
 * callbacks reuse the same pause and resume path, and subscription flags stored in PREF_FILE
 * decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Holds the same string resource as ejercicioName; it is what the left button speaks before
     * going to MainActivity19.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Default preferences, read for the "pito" and "voz" switches (both default to true); this is
     * a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; the running timer notices it on its next
     * tick, within 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so neither the timer nor onStop treats this activity as
     * still running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the start value for the timer that continuar
     * builds; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes only what
     * the system paused and not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored purchase gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read straight after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Fills in the exercise content, wires every control and starts the first countdown, all
     * before the first onStart runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        this.ejercicio0Name = getResources().getString(R.string.barra_m9_10);
        this.ejercicioName = getResources().getString(R.string.barra_m9_10);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_10);
        this.ejercicioGif = "barra_m9_10.gif";
        this.ejercicioVideo = "ochDgxyniyw";
        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view; if the file cannot
            // be opened, the view is left without frames and setup carries on.
            this.gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(this.ejercicioGif)));
            this.gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer20);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            // Stops the animation and pauses the countdown before opening the detail screen;
            // nothing restarts the timer on return, because onStop skips an already paused timer.
            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                Pause_20.this.isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_20.this.startActivity(intent);
            }
        });
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so the timer below runs for 60 * 1000 = 60000 ms with a tick every 100 ms.
        this.duration = Integer.parseInt("60");
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar appears to drain from the opposite side as its value
        // falls.
        this.progressBar.setRotation(180.0f);
        this.textView = (TextView) findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);
        final long j = (long) (this.duration * 1000);
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                Pause_20.this.isPaused = true;
                // Constructing the dialog is assumed to display it; the countdown stays paused
                // after the dialog closes until continuar is pressed.
                new DialogInfoClase9Entreno11(Pause_20.this);
            }
        });
        countDownTimer = new CountDownTimer(j, 100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how the flags take effect, because no other
                // code cancels this timer while the activity is visible.
                if (Pause_20.this.isPaused || Pause_20.this.isCanceled) {
                    cancel();
                    return;
                }
                // Integer division drops the fraction, so 59999 ms shows as 59.
                Pause_20.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Divides by duration * 10 = 600 to map the remaining time onto 0 to 100: 60000 ms
                // gives 100, 30000 ms gives 50 and 599 ms gives 0.
                Pause_20.this.progressBar.setProgress((int) (millisUntilFinished / ((long) (Pause_20.this.duration * 10))));
                Pause_20.this.timeRemaining = millisUntilFinished;
            }

            // Plays the whistle and speaks the exercise name if enabled, then opens MainActivity20
            // without an animation.
            public void onFinish() {
                if (Pause_20.this.sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                }
                if (Pause_20.this.sharedPref.getBoolean("voz", true)) {
                    Pause_20.this.ttsManager.initQueue(Pause_20.this.ejercicioName);
                }
                Pause_20.this.progressBar.setProgress(0);
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(i);
                Pause_20.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, not just this screen.
                Pause_20.this.finishAffinity();
            }
        }.start();
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Pause_20 pause_20 = Pause_20.this;
                // Opens the exit dialog and pauses; choosing continue in that dialog only
                // dismisses it and does not restart the timer.
                new DialogCerrarRutina(pause_20);
                Pause_20.this.gifImageView.stopAnimation();
                Pause_20.this.isPaused = true;
            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                Pause_20.this.isPaused = true;
                // Uses the standard ACTION_SEND with a plain-text extra, wrapped in a chooser so
                // the user picks the target app.
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Pause_20.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            // Resumes the countdown: it clears both flags, cancels any old timer and starts a new
            // one from timeRemaining with the same tick and finish logic as the first.
            public void onClick(View v) {
                if (Pause_20.this.sharedPref.getBoolean("voz", true)) {
                    Pause_20.this.ttsManager.initQueue(Pause_20.this.getResources().getString(R.string.sn_weiter));
                }
                Pause_20.this.gifImageView.startAnimation();
                Pause_20.this.isPaused = false;
                Pause_20.this.isCanceled = false;
                // Captured after the flags are cleared; a rest paused with 42350 ms left restarts
                // at 42350 ms and shows 42 on its first tick.
                long l = Pause_20.this.timeRemaining;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling first ensures that only one timer is ever writing to the text,
                    // the bar and timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(l, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (Pause_20.this.isPaused || Pause_20.this.isCanceled) {
                            cancel();
                            return;
                        }
                        Pause_20.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                        Pause_20.this.progressBar.setProgress((int) (millisUntilFinished / ((long) (Pause_20.this.duration * 10))));
                        Pause_20.this.timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        if (Pause_20.this.sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_20.this.getApplicationContext());
                        }
                        if (Pause_20.this.sharedPref.getBoolean("voz", true)) {
                            Pause_20.this.ttsManager.initQueue(Pause_20.this.ejercicioName);
                        }
                        Pause_20.this.progressBar.setProgress(0);
                        Intent i = new Intent(Pause_20.this, MainActivity20.class);
                        Pause_20.this.startActivity(i);
                        Pause_20.this.overridePendingTransition(0, 0);
                        Pause_20.this.finishAffinity();
                    }
                }.start();
            }
        });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            // Pauses without cancelling, so continuar can later resume from timeRemaining.
            public void onClick(View v) {
                Pause_20.this.gifImageView.stopAnimation();
                Pause_20.this.isPaused = true;
                if (Pause_20.this.sharedPref.getBoolean("voz", true)) {
                    Pause_20.this.ttsManager.initQueue(Pause_20.this.getResources().getString(R.string.sn_pause));
                }
            }
        });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            // Both flags are set so that the running timer cancels itself and onStop does not mark
            // a resume while this activity finishes.
            public void onClick(View v) {
                Pause_20.this.isPaused = true;
                Pause_20.this.isCanceled = true;
                if (Pause_20.this.sharedPref.getBoolean("voz", true)) {
                    Pause_20.this.ttsManager.initQueue(Pause_20.this.ejercicio0Name);
                }
                Intent i = new Intent(Pause_20.this, MainActivity19.class);
                Pause_20.this.startActivity(i);
                Pause_20.this.overridePendingTransition(0, 0);
                Pause_20.this.finish();
            }
        });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            // Skips the rest of the countdown and goes straight to MainActivity20, closing only
            // this activity instead of calling finishAffinity.
            public void onClick(View v) {
                Pause_20.this.isPaused = true;
                Pause_20.this.isCanceled = true;
                if (Pause_20.this.sharedPref.getBoolean("voz", true)) {
                    Pause_20.this.ttsManager.initQueue(Pause_20.this.ejercicioName);
                }
                Intent i = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(i);
                Pause_20.this.overridePendingTransition(0, 0);
                Pause_20.this.finish();
            }
        });
    }

    /**
     * Restarts the GIF on every start, and resumes the countdown only when onStop interrupted it.
     */
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continuar handler so that a system-driven resume follows the same path
            // as a user resume, including its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is paused and marked for resume; a user-paused or
     * cancelled one is left as it is.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than on its next tick, because ticks may keep
            // arriving while the activity is stopped.
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    /**
     * Back does not leave immediately: it pauses and asks for confirmation through the exit
     * dialog.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        this.gifImageView.stopAnimation();
        this.isPaused = true;
    }

    private void setUpBottomBanner() {
        // The banner is loaded only for users with no active monthly, biyearly or yearly flag.
        this.mBottomBanner.loadAd(new AdRequest.Builder().addTestDevice(DEVICE_ID).build());
        this.mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    /**
     * The null checks guard the banner lifecycle calls, which follow the activity's own lifecycle
     * even when the banner is hidden.
     */
    public void onResume() {
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    /**
     * Only the banner is paused here; the countdown keeps running until onStop.
     */
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the confirmation dialog inside its constructor, so creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog like the continue button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own shapes show
            // behind the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView((int) R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            ((Button) dialog.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {

                // Marks the rest as cancelled, closes this activity and returns to
                // Clase9ActivityEntreno11.
                public void onClick(View v) {
                    Pause_20.this.isCanceled = true;
                    Pause_20.this.finish();
                    Pause_20.this.startActivity(new Intent(Pause_20.this.getApplicationContext(), Clase9ActivityEntreno11.class));
                }
            });
            ((Button) dialog.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {

                // Only closes the dialog; the user must press continuar to restart the countdown.
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
