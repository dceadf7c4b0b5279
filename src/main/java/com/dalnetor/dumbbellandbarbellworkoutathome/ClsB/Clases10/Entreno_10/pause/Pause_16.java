/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's animated GIF,
 * title and a draining progress bar, then opens MainActivity16 when time runs out. A
 * CountDownTimer ticking every 100 ms reads the shared isPaused and isCanceled flags and cancels
 * itself when either is set. The pause, info, share and close controls only set isPaused, while
 * the continue button rebuilds the timer from the last saved timeRemaining. onStop and onStart
 * share resumeOnStart so a countdown interrupted by leaving the screen restarts on return, but one
 * the user had paused stays paused. Subscription flags in a private preference file decide whether
 * a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * Name of the preference file holding subscription flags; the sound and voice switches are
     * read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private int duration;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; the running timer sees it on its next
     * tick, at most about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via the left, right or exit actions, so onStop will not schedule an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the banner is shown unless a subscription
        // was saved as active.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m9_3);
        ejercicioName = getResources().getString(R.string.man_m9_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);
        // Asset file name; it is loaded into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "man_m9_7.gif";
        ejercicioVideo = "P0K-WxUm-OA";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened the view simply shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView img16 = (ImageView) findViewById(R.id.ejer16);
        img16.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces all its colors with colorRojo.
        img16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Snapshots of the exercise fields captured by the info click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; because isPaused is already
                // true, onStop will not set resumeOnStart, so the user must press continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity = new Intent(Pause_16.this, DetailActCls.class);
                activity.putExtra("titulo", titulo);
                activity.putExtra("desc", desc);
                activity.putExtra("gif", gif);
                activity.putExtra("video", video);
                startActivity(activity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription kinds hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it also scales the progress formula in onTick.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees mirrors it, so it drains toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is initialised here, before any callback can queue speech.
        ttsManager.init(this);

        // 60 seconds gives 60000 ms.
        long startTime = duration * 1000;

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself in its constructor; the countdown stays
                // paused after it closes.
                new DialogInfoClase9Entreno6(Pause_16.this);
            }
        });

        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; this check stops it on the next tick,
                // and timeRemaining keeps its last value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress goes from 100 down to 0 over the whole countdown
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to on when the user never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent activity = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task, so
                // back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; choosing to stay leaves the timer
                // stopped until continue is pressed.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // ACTION_SEND with a chooser lets the user pick any app that accepts plain text.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is cancelled; a new timer cannot continue a cancelled
                // one, so this value is the only thing carried over.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first stops two timers from running and both calling onFinish,
                    // which would open the next exercise twice.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remaining time; the progress formula still divides by the full duration, so a
                // resume at 30000 ms continues from 50.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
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
                        Intent activity = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(activity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the current timer stops on its next tick and onStop does
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since this button goes back to
                    // MainActivity15.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent activity = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish, so only this activity is closed.
                finish();
            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the pause and announces the exercise MainActivity16 shows.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent activity = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button reuses its restart logic, so with voice on the
            // resume is also announced aloud.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is marked for resume; one paused by the user or
        // ended by navigation stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here because no more ticks may arrive while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave at once; it shows the exit confirmation and pauses, like the close
        // button.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds a request that marks DEVICE_ID as a test device, then loads it into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is null if findViewById found no view with that id; the ad view must
        // follow the activity's pause, resume and destroy calls.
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
     * Exit confirmation dialog; the instance is never kept, since the constructor builds, wires
     * and shows the dialog itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and taps outside also dismiss it, which, like the close and continue buttons,
            // leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Marking the workout as canceled stops the timer on its next tick and keeps
                    // onStop from scheduling a resume.
                    isCanceled = true;
                    finish();
                    // Returns to the workout overview screen after closing this one.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno10.class));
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
}
