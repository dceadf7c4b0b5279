/*
 * Shows a 60-second rest screen before an exercise, with that exercise's looping GIF, title and a
 * countdown with progress bar. When the countdown ends, it optionally whistles and speaks the
 * exercise name, then opens MainActivity15 and clears the task. All timer control runs through the
 * isPaused and isCanceled flags: buttons, dialogs and lifecycle callbacks set them, and the
 * running timer reads them on each tick and cancels itself. Continue builds a new timer from the
 * last recorded timeRemaining, and onStop/onStart use resumeOnStart to pause and resume
 * automatically across the activity leaving the screen. A bottom ad banner is loaded unless a
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Bottom ad banner; it stays in the layout but is hidden, or is loaded and then paused,
     * resumed and destroyed with the activity's lifecycle.
     */
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds, set to 60 in onCreate; it is used both for the timer's start value
     * and as the divisor for the progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every action that stops the countdown (info, pause, share, close, back, leaving the
     * screen); only Continue clears it.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving for another screen for good; unlike isPaused alone, it keeps onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that was not cancelled; Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running on its own, so onStart resumes it; a timer the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Reads the subscription flags from the PREF_FILE preferences in private mode (0), which is a
     * different store from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call, so each save writes through its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never stored counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the Left button announces; here it holds the same string as
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset is missing, the
            // catch leaves the view blank and the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without animation
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already set when
        // onStop runs, returning does not resume it, and the user must press Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_15.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Store the AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is stored true; the biyearly and yearly
        // flags are read only inside that branch and just hide it again, so either flag alone
        // still leads to setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, giving a 60000 ms countdown below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up here, before any tick, button or onFinish can queue speech.
        ttsManager.init(this);

        // Computed as int (60 × 1000 = 60000) before being widened to long.
        long millisInFuture = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // custom dialog
                new DialogInfoClase16(Pause_15.this);
            }
        });

        // Temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // The timer ticks every 100 ms, so the displayed seconds and bar update ten times a
            // second.
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets a flag. The running timer sees the flag on its next
                // tick, at most 100 ms later, and cancels itself there. Its onFinish then never
                // runs.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows "59" and the display reaches
                    // "0" during the last second.
                    textView.setText((String.valueOf(millisUntilFinished / 1000)));

                    // duration × 10 is 600 for 60 seconds, so 60000 ms gives 100, 30000 ms gives
                    // 50 and 599 ms gives 0, a percentage of the full rest.
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(porcentaje);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The sound and voice settings both default to on when never stored.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // finishAffinity here, unlike finish() in the Left/Right handlers, also closes the
                // activities below in the task once the next exercise screen is started.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog appears and the countdown pauses; dismissing the dialog leaves it paused
        // until Continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the countdown first, so the rest does not run out while the chooser
            // is open.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonCont = (ImageView) findViewById(R.id.continuar);
        buttonCont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This handler is also triggered from onStart via performClick, so an automatic
                // resume also speaks the "continue" phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; for example, pausing at 42300 ms restarts a
                // 42300 ms timer, and the progress math still divides by the full 60-second
                // duration, so the bar continues from about 70.
                final long millisInFuture = timeRemaining;

                // Temporizador
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and both
                    // reaching onFinish, which would start the next screen twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText((String.valueOf(millisUntilFinished / 1000)));

                            int porcentaje = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(porcentaje);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: whistle and name if enabled, then
                    // MainActivity15 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, keeping timeRemaining at its last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from scheduling a
                // resume while this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest and goes straight to the exercise that follows; finish() removes
                // only this screen.
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the preceding exercise's screen, announcing ejercicio0Name.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, including after a pause, even
        // though the timer may still be stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the Continue button reuses its restart logic, so the timer is rebuilt from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is auto-paused; a manual pause or a cancel leaves
        // resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // custom dialog

        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog as a side effect of construction; the caller keeps no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, with the same effect
            // as Close and Continue: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so that onStop does not mark the timer for
                    // resuming, and a still-running timer cancels itself on its next tick.
                    isCanceled = true;
                    finish();
                    // Returns to the routine overview screen rather than to the previous exercise.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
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

    private void setUpBottomBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Every request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = builder.addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do nothing
            }

            @Override
            public void onAdClosed() {
                // Do nothing
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is null-checked in each lifecycle forward because it comes from findViewById
        // in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is in the background stops its work until
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources once the activity goes away.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
