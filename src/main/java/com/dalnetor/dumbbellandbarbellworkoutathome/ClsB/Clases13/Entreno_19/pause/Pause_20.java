/*
 * Runs a 60-second rest countdown before one exercise. It shows the exercise GIF, title and an ad
 * banner, then whistles, speaks the exercise name and opens MainActivity20 when the timer ends.
 * The flags isPaused, isCanceled, timeRemaining and resumeOnStart are shared by the timer
 * callbacks, the buttons and the lifecycle methods. Pausing only sets a flag, and the running
 * timer cancels itself on its next tick. Resuming always builds a new timer from timeRemaining.
 * The left and right buttons move to the neighbouring workout screens and set both flags so the
 * old timer stops.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity{

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set from the same string resource as ejercicioName in onCreate, and spoken only when the
     * left button is tapped.
     */
    String ejercicio0Name;

    /**
     * Default preferences, holding the "pito" (whistle) and "voz" (voice) switches; subscription
     * flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; it is also the divisor base for the progress percentage.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by every button that interrupts the rest; the timer callbacks read it to decide whether
     * to keep counting or cancel.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically after the
     * screen comes back.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB"; //Preferencias

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never written, so a user with no stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m6_10);

        ejercicioName = getResources().getString(R.string.man_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_10);
        ejercicioGif = "man_m6_10.gif";
        ejercicioVideo = "pBXi5pcnPpE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the view simply shows no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView numberEjer = (ImageView) findViewById(R.id.ejer20);
        numberEjer.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        numberEjer.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView imageClases = (ImageView) findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_b_09);

        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Marks the rest as paused so the timer's next tick cancels it; when the detail
                // screen covers this one, onStop sees isPaused and leaves resumeOnStart false, so
                // the user must tap continue.
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses between hiding the banner and loading an ad; the biyearly
        // and yearly checks run only once the banner is already hidden.
        boolean isPremiumMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isPremiumMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isPremiumBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isPremiumBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isPremiumYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isPremiumYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView tiempo = (TextView) findViewById(R.id.textPausa);
        tiempo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains in the direction opposite to its default fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is initialised here, before any callback can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 60, this is 60 * 1000 = 60000 ms, well within int range before widening to
        // long.
        final long durationInMillis = duration * 1000;

        ImageView buttonDialogInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonDialogInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_20.this);
            }
        });

        // Ticks every 100 ms; a tick never stops the timer itself but calls cancel once either
        // flag is set, so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 59999 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only while running, so after a pause it holds the value from the last
                    // unpaused tick, at most one tick older than the real stop.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound switches default to true when the user never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                progressBar.setProgress(0);

                Intent main = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(main);
                Pause_20.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity20 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCloseInfo = (ImageView) findViewById(R.id.buttonClose);
        buttonCloseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog class is enough to show it; the rest is paused while it
                // is open.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the rest; leaving for the chooser does not set resumeOnStart
                // because isPaused is already true.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continueTraining = (ImageView) findViewById(R.id.continuar);
        continueTraining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken on every continue, including the automatic one that onStart triggers
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter2);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before cancelling so the new timer starts from the last recorded tick
                // rather than from the full duration.
                long remaining = timeRemaining;
                // A fresh timer is started for the remaining time, after the earlier one is
                // cancelled.
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a paused tick; cancelling
                    // again here also stops it if continue is tapped while it is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the
                            // matching percentage, e.g. 45000 ms left gives 75.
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
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }
                        progressBar.setProgress(0);

                        Intent main = new Intent(Pause_20.this, MainActivity20.class);
                        Pause_20.this.startActivity(main);
                        Pause_20.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and animation change here; the timer object stays alive until its
                // next tick sees the flag and cancels.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause2);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from recording a resume for this screen
                // while it is being finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer0Name = ejercicio0Name;
                    ttsManager.initQueue(ejer0Name);
                }
                Intent main = new Intent(Pause_20.this, MainActivity19.class);
                Pause_20.this.startActivity(main);
                Pause_20.this.overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is finished, not the others in the task.
                finish();
            }
        });

        ImageView skip = (ImageView) findViewById(R.id.right);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                Intent main = new Intent(Pause_20.this, MainActivity20.class);
                Pause_20.this.startActivity(main);
                Pause_20.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so it only restarts
        // the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the automatic resume follows the same
            // restart path, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is suspended and queued for resume; a rest the user
        // already paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, so the countdown does not run
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // the rest.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the exit-confirmation dialog inside its constructor; callers only
     * instantiate it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina() {
            final Dialog dialog = new Dialog(Pause_20.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a touch outside or back also dismisses it, leaving the rest paused
            // like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the timer; the user has to tap the continue
                    // control on the main screen.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so onStop does not mark the countdown for
                    // resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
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

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events cause no change on this
        // screen.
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
        // The AdView gets lifecycle calls even when it was hidden for subscribers; the null check
        // guards a layout without the banner view.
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
        // Destroying the AdView here releases its resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
