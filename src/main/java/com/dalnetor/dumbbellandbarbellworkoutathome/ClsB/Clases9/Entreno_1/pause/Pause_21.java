/*
 * Runs a 60-second rest countdown that leads into MainActivity21, showing a looping GIF preview of
 * the exercise, spoken and whistle cues, and a bottom ad banner that subscribers don't see.
 * onCreate loads the exercise data, wires every button and starts the first timer. Pausing sets
 * isPaused, and the running timer then cancels itself on its next tick; timeRemaining keeps the
 * last remainder, and Continue builds a new timer from it. onStop and onStart reuse this path to
 * suspend and resume a running countdown. The end of the timer or the right arrow opens
 * MainActivity21, the left arrow opens MainActivity20, and the close dialog returns to
 * Clase9ActivityEntreno1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Exercise shown in the title and spoken by both timers' onFinish and by the right arrow.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken by the left arrow before it opens MainActivity20. It is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;

    //GIF
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. The progress formula divides by duration * 10, so this must
     * stay nonzero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Shared stop flag. Every pausing or leaving action sets it, and each timer checks it on every
     * tick and cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen. Together with isPaused, it keeps onStop from scheduling
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, and the starting length for the timer built by
     * Continue. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently running. Each Continue press replaces it, and onStop cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it. A countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preference file for the subscription flags, kept apart from the default preferences that
     * hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the platform's private mode, so the file is visible only to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String prefKey) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never written counts as not subscribed.
        return pref.getBoolean(prefKey, false);
    }

    public void saveSubscribeItemValueToPref(String prefKey, boolean isReset) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored by the time this returns.
        editor.putBoolean(prefKey, isReset).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        // Asset file name. It is read below and also passed to the detail screen.
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory from the assets. If opening or reading fails, the
        // exception is swallowed and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgView = findViewById(R.id.ejer21);
        imgView.setImageResource(R.drawable.ic_ejercicios);
        imgView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView buton = findViewById(R.id.image);
        buton.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the details stops the timer at its next tick. Because
                // isPaused is already true when onStop runs, the countdown does not auto-resume on
                // return and waits for Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //propagandas
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any of the three subscription flags is set. An ad is requested
        // only when all three are false.
        boolean isPremiumAndroidUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPremiumAndroidUser) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isAndroidUser = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isAndroidUser) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isAndroidUser2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isAndroidUser2) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the sound switches: "pito" for the whistle and "voz" for
        // speech. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = 60;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a round so the bar is drawn flipped relative to its default direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int and then widened, so 60 seconds gives 60000 ms.
        long milisegundos = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused first. The dialog object is created but not kept.
                DialogInfoClase9Entreno1 dialogInfoClase1Yind = new DialogInfoClase9Entreno1(Pause_21.this);
            }
        });

        // First countdown, started with the full length and a 100 ms tick.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so with 59950 ms left the label shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 gives the percent remaining. With 60 seconds the
                    // divisor is 600, so 60000 ms left shows 100 and 30000 ms shows 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so it holds the remainder at the moment of
                    // pausing, accurate to one 100 ms tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The buttons only set flags, and the timer stops itself here once it sees
                    // them.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from MainActivity21 does not return to this countdown.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself when constructed, and the countdown is paused while it
                // is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                // Shares the app's store page as plain text through a system chooser. Sharing also
                // pauses the countdown.
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, ShareSub); // use EXTRA_SUBJECT, EXTRA_TEXT, etc for other types of info
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue speaks the resume cue when speech is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled. Pressing Continue while already running
                // restarts the countdown from the last ticked remainder.
                long remainingTime = timeRemaining;
                // A fresh timer for the saved remainder. The earlier instance is cancelled
                // first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's logic for the remainder. The progress divisor still
                // uses the full duration, so the bar continues from where it stopped: 30000 ms
                // left still shows 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer, so a resumed countdown ends exactly as an
                        // uninterrupted one does.
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick and keeps
                // timeRemaining for Continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike onFinish, this closes only this activity.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens the same screen onFinish would.
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first time, even
        // while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue handler, so the new timer starts from timeRemaining and
            // the resume cue is spoken when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume. The timer is cancelled
        // directly because no further tick may arrive to cancel it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves at once. It pauses the countdown and asks through the close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog entirely inside its constructor, so callers create
     * it only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contex) {
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back dismisses the dialog, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the screen as leaving, so onStop, which runs as it goes away,
                    // schedules no resume.
                    isCanceled = true;
                    Pause_21.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno1.class));
                }
            });

            // Closing or continuing only dismisses the dialog. The countdown stays paused until
            // the on-screen Continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onCreate only for non-subscribers. The request carries the test device id.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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

        // mBottomBanner comes from the layout, so for subscribers it exists but is hidden and
        // still receives these lifecycle calls.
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
            // Releases the banner's ad resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
