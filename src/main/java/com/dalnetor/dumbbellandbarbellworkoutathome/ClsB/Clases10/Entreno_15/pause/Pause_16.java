/*
 * Runs a ten-second "get ready" countdown before an exercise, shows the exercise's GIF, title and
 * icons, and moves on to the next workout screen when the countdown ends. A CountDownTimer ticks
 * every 100 ms and updates the text and progress bar. The shared flags isPaused and isCanceled
 * make a running timer cancel itself on its next tick, and timeRemaining lets the continue button
 * rebuild the timer from where it stopped. onStop and onStart use resumeOnStart to pause and
 * resume across visibility changes. The side buttons, the close dialog and the finish callback
 * each leave for a different activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Stays in portrait and relies on the shared flags rather than direct timer calls, so every pause
 * path only has to set isPaused.
 */
public class Pause_16 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, which is separate
     * from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Checked by onTick, so setting it stops the countdown within one 100 ms interval; it is
     * cleared again only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen, so a pending tick cancels the timer and onStop
     * does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button restarts the timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only timers the system
     * interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for keys that were never stored, so a device with no saved subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        this.ejercicio0Name = this.getResources().getString(R.string.barra_m7_18);
        this.ejercicioName = this.getResources().getString(R.string.barra_m7_21);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_21);
        // Asset file name, passed both to the GIF view here and to the detail screen.
        this.ejercicioGif = "barra_m7_21.gif";
        this.ejercicioVideo = "-0gfNtSHQhA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        this.gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened,
            // the exception is swallowed and the view gets no bytes.
            bytes = IOUtils.toByteArray(this.getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer16 = (ImageView) findViewById(R.id.ejer16);
        ejer16.setImageResource(R.drawable.ic_ejercicios);
        ejer16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = this.ejercicioName;
        final String des = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Stops the GIF and pauses the countdown before opening the detail screen; onStop then
            // sees isPaused and does not arm an automatic resume.
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(Pause_16.this, DetailActCls.class);
                intent1.putExtra("titulo", titu);
                intent1.putExtra("desc", des);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 10 seconds; the progress formula below depends on this value through duration
        // * 10.
        this.duration = Integer.parseInt("10");

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar visually drains in the reverse direction as progress falls toward 0.
        progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        int interval = 100;
        // 10 * 1000 = 10000 ms total, ticked every 100 ms.
        long duration_ = this.duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_16.this);
            }
        });

        // Started at once in onCreate, so the countdown is already running while the rest of the
        // listeners are wired up.
        countDownTimer = new CountDownTimer(duration_, interval) {
            @Override public void onTick(long millisUntilFinished) {

                // Pausing is cooperative: the flag is only noticed here, so the timer stops at the
                // next tick and timeRemaining keeps the last value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, e.g. 7350 ms shows "7".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 100, so 7350 ms gives progress 73 and the full
                    // 10000 ms gives 100.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override public void onFinish() {
                // The "pito" and "voz" preferences default to true, so sound and speech play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opening the dialog also pauses the countdown; neither dismiss button in the
                // dialog resumes it, so the user must press continue.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Speaks the resume phrase before restarting; onStart also reaches this path
                // through performClick, so an automatic resume is announced too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the saved remaining time before the old timer is cancelled, so the new
                // timer picks up the same position.
                long remainingTime = timeRemaining;
                // Cancels any previous instance so two timers never tick and finish concurrently.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from the remaining
                // time; progress still divides by the original duration, so the bar continues from
                // its current level instead of refilling.
                countDownTimer = new CountDownTimer(remainingTime, interval) {
                    @Override public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pauses only; it does not cancel the timer directly, so the running timer stops
            // itself on its next tick.
            @Override public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Both flags are set so the old timer cancels itself and onStop does not schedule
                // a resume for an activity that is being finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise's name because this button goes back to
                    // MainActivity15.
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish is used here rather than finishAffinity, so only this screen is removed.
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown itself stays
        // paused.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's click so the resume follows exactly the same path as a
            // user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resumption; a user-paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because no tick arrives while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; it pauses and asks
        // through the dialog instead.
        new DialogCerrarRutina(Pause_16.this);
        this.gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog as a side effect of construction; callers only
     * create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses the dialog like the close
            // button does, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing so no pending tick or
                    // onStop resume acts on it.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's entry activity rather than the previous exercise.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds the request with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check matters only if a lifecycle call arrives before onCreate assigns the
        // banner; after that the field is always set, even when the banner is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
