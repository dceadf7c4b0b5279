/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF loaded from assets, counts
 * down with a progress bar, then hands off to a rest screen. The countdown state lives in the
 * isPaused, isCanceled and timeRemaining fields. Buttons and dialogs only set these flags, and
 * each timer tick checks them and cancels itself when either is set. Resuming builds a fresh timer
 * from the saved timeRemaining, and onStop and onStart use resumeOnStart to carry a running
 * countdown across the screen being hidden. When the countdown ends, or the user skips, optional
 * whistle and speech cues play and a rest screen replaces this one.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Set once in onCreate and passed to the detail screen when the info area is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken before moving forward.
     */
    String ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so it must not be
     * zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Either flag stops ticks from updating the UI and makes the timer cancel itself. isCanceled
     * additionally marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running. A countdown the user had already paused
     * stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Separate preference file holding subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // Returns false for a product id never saved, so an unset flag counts as unsubscribed.
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so the flag is stored when this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        ejercicioNext = getResources().getString(R.string.man_m9_6);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory and handed to the view as bytes. If the asset cannot
        // be opened, the view stays empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageViewMuscle = findViewById(R.id.ejer12);
        imageViewMuscle.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the countdown. On return, onStart restarts the GIF, but onStop saw
                // isPaused already true, so the timer waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default app preferences; the keys voz (speech) and pito (whistle) count as on when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "35";
        duration = Integer.parseInt(time);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor. The countdown stays paused after
                // it closes.
                new DialogInfoClase9Entreno11(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A pause saved at 20400 ms resumes with 20 shown, counting on from there.
                long remainingTime = timeRemaining;

                // Resume the CountDownTimer using the remaining time
                if (countDownTimer != null) {
                    // Cancelling any previous timer first keeps a single instance ticking.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Flags are read on every tick, so a pause takes effect within one 100 ms
                        // interval. The tick then cancels its own timer, and timeRemaining keeps
                        // the last value.
                        if (!isPaused && !isCanceled) {

                            String secs = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(secs);

                            // Remaining time as a share of the full duration on a 0–100 scale.
                            // With duration 35, 17500 ms gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the CountDownTimer again
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
                // Only the flag is set here; the running timer notices on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set so the timer stops on its next tick and onStop does not
                // schedule a resume for this finishing screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.pausa);
                    String mName = ejercicioName;
                    // Speaks the pause prompt followed by the current exercise name.
                    ttsManager.initQueue(mText + mName);
                }

                // Steps back to the previous rest screen with no transition animation. Finishing
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String mText = getResources().getString(R.string.pausa);
                    String mName = ejercicioNext;
                    ttsManager.initQueue(mText + mName);
                }

                // Skipping forward reaches the same rest screen as a finished countdown.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                // Dismissing the quit dialog does not clear this flag, so the countdown stays
                // paused.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Pauses the workout, then offers a plain-text store link through the system
                // chooser.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, because both the finish path and
        // the buttons speak through it.
        ttsManager.init(MainActivity12.this);

        // 35 × 1000 = 35000 ms with a tick every 100 ms. A tick at 34900 ms shows 34 and progress
        // 99, since both divisions truncate.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    String secs = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(secs);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Started last, after textView and progressBar are found, because the first tick writes to
        // them.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the continue cue is also spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; a paused or cancelled one is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, since no ticks should update
            // a hidden screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the quit dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end path for both timers. It clears the bar, plays the whistle and speaks the next
     * exercise name if enabled, then replaces this screen with the following rest screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String mText = getResources().getString(R.string.pausa);
            String mName = ejercicioNext;
            ttsManager.initQueue(mText + mName);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        MainActivity12.this.finish();
    }

    private void setUpBottomBanner() {
        // Reached only without a subscription. The request lists the test device id, and both
        // listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the lifecycle to the banner so the ad pauses, resumes and is released with the
        // screen, even when the banner is hidden.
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
     * Quit confirmation built and shown from its constructor; it reads and writes the outer
     * activity's state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it like the close and continue buttons.
            // All of these leave the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled before finishing keeps onStop from flagging a resume. The
                    // user is then sent to Clase10ActivityEntreno22.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno22.class));
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
