/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, animated
 * GIF and a draining progress bar, then opens the next exercise screen when time runs out. A
 * shared pair of flags, isPaused and isCanceled, controls the timer: buttons set them, and the
 * running timer sees them on its next tick and cancels itself. The value from the last tick stays
 * in timeRemaining, so the continue button can start a fresh timer from that point. onStop and
 * onStart use the same path to freeze and resume the countdown while the screen is hidden. Voice
 * and whistle cues follow the default preferences, and a bottom banner ad is loaded unless a
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value, and it keeps that value while paused.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every continue; onStop cancels whichever instance is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically; a
     * countdown the user already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Set by every control that stops the countdown; the timer does not stop at once but cancels
     * itself on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; like isPaused it makes the next
     * tick cancel the timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Rest length in seconds, also used as the divisor that turns remaining milliseconds into a
     * percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Subscription flags live in the PREF_FILE store opened with mode 0 (private), apart from the
     * default preferences that hold the sound options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only once the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private com.google.android.gms.ads.AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both the previous-exercise name and the current name read the same resource, so the left
        // and right buttons speak the same text.
        ejercicio0Name =  getResources().getString(R.string.man_m1_16);
        ejercicioName =  getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF from assets as a byte array; if opening or reading the asset throws
        // IOException, the exception is swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo_s = ejercicioName;
        final String desc_s = ejercicioDesc;
        final String gif_s = ejercicioGif;
        final String video_s = ejercicioVideo;

        LinearLayout myInfo = findViewById(R.id.info);
        myInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only flags the pause, and the timer stops at its next tick; since isPaused is
                // already true when onStop runs, the countdown stays paused on return from the
                // detail screen until continue is pressed.
                isPaused = true;
                Intent detail = new Intent(Pause_9.this, DetailActCls.class);
                detail.putExtra("titulo", titulo_s);
                detail.putExtra("desc", desc_s);
                detail.putExtra("gif", gif_s);
                detail.putExtra("video", video_s);

                startActivity(detail);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly key alone decides: if it is true the banner is hidden, and the biyearly and
        // yearly keys are read only inside that branch, so with monthly false the ad is loaded
        // whatever they hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //setup the ads
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 60, giving a 60 000 ms countdown.
        String setDuration = "60";

        duration = Integer.parseInt(setDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long; 60 * 1000 fits in int.
        long milliseconds = duration * 1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Same flag-only pause as the other buttons; the info dialog opens over a
                // countdown that stops at its next tick.
                isPaused = true;

                DialogInfoClase9Entreno5 dialogInfoClase9Entreno5 = new DialogInfoClase9Entreno5(Pause_9.this);
            }
        });

        // Ticks every 100 ms over the full duration; after any pause, the continue handler
        // replaces this instance.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // Update TextView with remaining time
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59 950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percentage of the rest left: millis / (duration * 10) equals millis * 100 /
                    // (duration * 1000); with duration 60, 30 000 ms gives 30 000 / 600 = 50.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored only on unpaused ticks, so after a pause it holds the last value
                    // shown.
                    timeRemaining = millisUntilFinished;

                } else {
                    // Lets any button stop the countdown by setting a flag, without holding a
                    // reference to the current timer.
                    cancel();
                }
            }

            public void onFinish() {

                // Both cues default to on when the preference was never written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent main = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the next exercise does not return to the rest
                // screens.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the countdown is paused behind it.
                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pauses before leaving for the share chooser; with isPaused set, onStop will not
                // auto-resume on return.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spoken on every continue, including the automatic resume triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continue);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Code for countdown timer using timeRemaining variable
                long milliseconds = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be copied to
                // the other.
                countDownTimer = new CountDownTimer(milliseconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Update TextView with remaining time
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);
                        Intent main = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Sets only isPaused and leaves isCanceled false, so continue can resume from
                // timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the running timer cancels itself on its next tick and
                // onStop schedules no resume while this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = Pause_9.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent main = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is closed before
                // the other exercise opens.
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
                    String ejercicio = Pause_9.this.ejercicioName;
                    // Announces the same upcoming exercise that onFinish would, skipping the rest
                    // of the countdown.
                    ttsManager.initQueue(ejercicio);
                }

                Intent main = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Also runs on the first start, when resumeOnStart is still false and the countdown was
        // already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also plays the spoken continue cue and
            // restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen here; one already paused or cancelled keeps its state
        // and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since timeRemaining already holds
            // the last shown value.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it opens the exit dialog
        // and pauses the countdown.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, so callers only create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent background (color 0) so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; isPaused stays true, so the countdown
            // waits for the on-screen continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Flags the timer to cancel itself, then closes this screen and opens the
                    // workout's start activity.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9.class));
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

    //bottom AD
    private void setUpBottomBanner() {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request registers DEVICE_ID as a test device through the builder.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; the listener is attached after loadAd is called.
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

        // The null check only covers a missing view; a banner hidden for subscribers is still
        // paused, resumed and destroyed with the activity.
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
