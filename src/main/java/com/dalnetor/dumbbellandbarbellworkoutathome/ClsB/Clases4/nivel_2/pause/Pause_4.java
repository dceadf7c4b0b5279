/*
 * Runs a 10-second get-ready countdown before the next superset exercise, showing a progress bar,
 * spoken cues and a looping GIF of that exercise, and then moves to MainActivity4. The timer state
 * lives in isPaused, isCanceled and timeRemaining. Any handler that pauses or leaves the screen
 * sets a flag, and the running timer cancels itself on its next tick. The continue button then
 * builds a new timer from the remaining milliseconds, and onStop and onStart use resumeOnStart to
 * pause and resume a countdown that was running when the screen went away. Subscription flags in a
 * private preferences file decide whether banner and interstitial ads appear, and a close dialog
 * offers leaving for Clase4ActivityNivel_2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All setup happens in onCreate; the listeners registered there and the lifecycle methods below
 * talk to each other only through the fields.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back; ejercicioName is spoken when moving forward or
     * when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private int duration;

    private TextView textView;

    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by the pause button, the info and share buttons, the close dialog, back and onStop; only
     * the continue handler clears it.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving through left, right or the close dialog, so a timer still ticking stops
     * instead of later opening MainActivity4.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished stored by a running tick; a tick that sees a flag does not
     * overwrite it, so continuing resumes from the last shown value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it once and
     * clears it.
     */
    private boolean resumeOnStart = false;

    public Pause_4() {
    }

    /**
     * Both helpers open the same file in mode 0 (private) through the application context,
     * separate from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(Pause_4.PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(Pause_4.PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Flags default to false, so a key never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemKey, false);
    }
    public void saveSubscribeItemValueToPref(String itemKey,boolean itemValue) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(itemKey, itemValue);
        // commit writes synchronously before returning.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and start a second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_4);
        ejercicioName = getResources().getString(R.string.barra_m7_19);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_19);
        // The GIF is read from assets by this file name, not from drawable resources.
        ejercicioGif = "barra_m7_19" + ".gif";
        ejercicioVideo = "-oDea5RXQwg";

        TextView textview = findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view; a missing asset is swallowed
        // and the view stays empty while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView iconoEjercicios = findViewById(R.id.ejer4);
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_04);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening details pauses the countdown, and because isPaused stays true onStop does not
        // schedule a resume, so on return the GIF restarts but the timer waits for the continue
        // button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(Pause_4.this, DetailActCls.class);
                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden (the nested checks
        // set the same state), otherwise setUpBottomBanner loads it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_4.this);
        // Countdown length in seconds, parsed from a fixed string, so it is 10.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar visually drains from the opposite side as its value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Spoken cues below are queued through initQueue on this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, computed as an int and then widened to long.
        long tiempoTranscurrido = duration * 1000;

        ImageView buttonInfoSS = findViewById(R.id.buttonInfoClases);
        buttonInfoSS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog is all this handler does; the countdown is paused behind it
                // the same way as for the info screen.
                DialogInfoSuperSet infoSuperSet = new DialogInfoSuperSet(Pause_4.this);
            }
        });

        // First countdown, given the full 10000 ms and 100 as its step.
        countDownTimer = new CountDownTimer(tiempoTranscurrido, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly: the next tick sees a flag and cancels
                // it, leaving timeRemaining at the previous value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 7500 ms displays 7.
                    long progreso = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(progreso));
                    // progress as a percentage of the total duration
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                }
            }


            @Override
            public void onFinish() {
                // Whistle and voice settings both default to on when never saved.
                if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so the routine continues on MainActivity4 without earlier screens
                // behind it.
                Intent main = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // Creating DialogCerrarRutina shows it at once; if
                                               // the dialog is simply dismissed the countdown stays
                                               // paused until the continue button is pressed.
                                               DialogCerrarRutina popUpCerrar = new DialogCerrarRutina(Pause_4.this);
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                           }
                                       }
        );

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               // Sharing pauses the countdown, and nothing resumes
                                               // it on return except the continue button.
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                               Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                               sharingIntent.setType("text/plain");
                                               String shareSubject ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                                               sharingIntent.putExtra(Intent.EXTRA_TEXT,shareSubject);
                                               startActivity(Intent.createChooser(sharingIntent,"Share with"));
                                           }
                                       }
        );

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume before restarting; the same cue plays when onStart replays
                // this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Progress still divides by the full duration, so the bar continues where it
                // stopped, e.g. 4300 ms left resumes at 43.
                long tiempoRestante = timeRemaining;

                // The flags were just cleared, so an old timer would no longer stop itself;
                // cancelling it prevents two countdowns running when continue is pressed while one
                // is active.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish handling as the first timer; a change to one must be copied
                // to the other.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long progreso = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(progreso));
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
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
                        Intent main = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(main);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick; continuing restarts it from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels on its next tick instead of
                // firing onFinish after the screen changes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Uses finish rather than finishAffinity, so activities below this one stay on the
                // stack.
                Intent in = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the remaining countdown and goes straight to the next exercise screen.
                Intent in = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context; the listener requests a new ad after each close, so
        // a later show can use a fresh one.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean res = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load at startup, so an ad may be ready when the close dialog's exit button calls
        // show.
        requestNewInterstitial();

    }

    /**
     * Always restarts the GIF; the countdown resumes only when onStop interrupted it, by replaying
     * the continue click.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * A countdown still running when the screen stops is cancelled and flagged for resume; one
     * already paused or cancelled is left as is and will not resume automatically.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving.
        DialogCerrarRutina popUpCerrar = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests are built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded before its listener is attached; both callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the dialog within its constructor, so callers only create an instance; it
     * reaches the activity's fields and methods through the enclosing instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the shape drawn by the dialog layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing both only dismiss the dialog, leaving isPaused set by the
            // caller.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Clase4ActivityNivel_2 first, then shows an interstitial only when the
                    // monthly flag is false; the nested checks for subscribed users do nothing.
                    Intent in = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                    startActivity(in);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The dialog is then dismissed and the activity finished. The flag makes
                    // the running timer cancel at its next tick, so onFinish cannot later open
                    // MainActivity4 over the class screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
