/*
 * Runs a 90-second countdown before the exercise screen MainActivity13, with an animated asset
 * GIF, timer text and a progress bar. A CountDownTimer updates the display on each tick and, when
 * it finishes, plays cues and opens MainActivity13. Every button handler and the lifecycle
 * callbacks share the flags isPaused and isCanceled, which make the running timer stop itself on
 * its next tick. timeRemaining holds the milliseconds left, so the continue button can start a
 * fresh timer from there, and onStop and onStart use the same path to pause and resume across
 * leaving the screen. A bottom banner ad is loaded only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the whistle and
     * voice switches come from the default preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also sets the divisor for progress, so changing it rescales
     * both the timer and the bar.
     */
    private int duration;
    /**
     * Set by any handler that interrupts the countdown; the next onTick sees it and cancels
     * instead of updating the display, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen by previous, next or exit; like isPaused it stops the timer,
     * and it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and becomes the length
     * of the timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True when onStop interrupted a running countdown, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Name spoken when going back to the previous exercise with the left button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Both preference helpers open PREF_FILE in mode 0 (private) on the application context, so
     * reads and writes here all go through the same store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved.
     */
    public boolean getSubscribeItemValueFromPref(String key_subscribe_setting) {
        return getPreferenceObject().getBoolean(key_subscribe_setting, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key_subscribe_setting, boolean value) {
        getPreferenceEditObject().putBoolean(key_subscribe_setting, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Strings and asset names for the exercise that follows this countdown; the gif name is an
        // asset path, and the video string is only forwarded to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_9);
        ejercicioGif = "barra_m7_9.gif";
        ejercicioVideo = "CpQdOYwppbw";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole into memory from assets; if opening or reading fails, the
        // IOException is ignored and the view stays empty while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setImageResource(R.drawable.ic_ejercicios);
        ejercicio13.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info2 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return because
        // isPaused stays true until the continue button is pressed.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly checks
        // run only inside that branch and set the same visibility, and in every other case the ad
        // is loaded in the else branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            // setup bottom banner ad
            setUpBottomBanner();
        }

        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        // Default preferences hold the switches read below, "pito" for the whistle and "voz" for
        // spoken cues, both treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string, giving a 90-second countdown.
        String num = "90";
        duration = Integer.parseInt(num);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 90 * 1000 = 90000 ms, computed in int before widening to long.
        final long millisecondsInFuture = duration*1000;

        final ImageView mInfoClases = findViewById(R.id.buttonInfoClases);
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_13.this);
            }
        });

        // Ticks every 100 ms; this timer and the one built by the continue button share the same
        // tick and finish logic.
        countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Shown seconds are truncated, so 89,950 ms left still reads 89.
                if (!isPaused&&!isCanceled) {
                    long x = millisUntilFinished/1000;
                    textView.setText(String.valueOf(x));
                    // Dividing by duration*10 turns milliseconds left into a percentage of the
                    // full countdown: with duration 90 the divisor is 900, so 90,000 ms gives 100
                    // and 45,000 ms gives 50.
                    int z = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(z);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled countdown is stopped here on its next tick, and
                    // timeRemaining keeps the last unpaused value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are each skipped when the user turned
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                // finishAffinity also closes the activities beneath this one in the task that
                // share its affinity, so back from MainActivity13 does not return to this
                // countdown.
                finishAffinity();
            }
        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown; dismissing the dialog without
                // exiting leaves it paused.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView mContinue = findViewById(R.id.continuar);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved remainder: the previous timer is cancelled, then a new
                // one starts at timeRemaining. Progress still divides by the full duration, so
                // resuming at 30,000 ms puts the bar at 33 (30000 / 900).
                final long millisecondsInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisecondsInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&&!isCanceled) {
                            long x = millisUntilFinished/1000;
                            textView.setText(String.valueOf(x));
                            int z = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(z);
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
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausing only sets the flag, and the running timer cancels itself at its next tick; only
        // the continue button resumes it.
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Goes back to the previous exercise screen and speaks its name; isCanceled stops the
        // timer and keeps onStop from scheduling a resume. finish closes only this activity,
        // unlike the finishAffinity in onFinish.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens MainActivity13 at once, setting the same flags
        // and speaking the same cue as the timer's finish.
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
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
        gifImageView.startAnimation();
        // Reset before the click so the resume happens once per stop; performClick reuses the
        // continue handler, including its timer restart and spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted here; if it was already paused or cancelled,
        // nothing is scheduled and the screen comes back paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; the instance is not kept, and the
     * dialog works through its button listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the dialog's continue button only dismiss; neither resumes the
            // countdown, which needs the screen's own continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exiting marks the countdown cancelled, so any later tick cancels the timer instead
            // of updating it, then closes this screen and opens Clase4ActivityNivel_1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));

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

    //****************************AD BANNER****************************************

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty, so
        // load and close events trigger nothing here.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // Load ads into Banner Ads
        mBottomBanner.loadAd(bottomAdRequest);

        // Set an AdListener for the Ad
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * The banner is resumed and paused along with the activity; each call checks for null because
     * the view comes from a lookup by id.
     */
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

        // Releases the banner view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
