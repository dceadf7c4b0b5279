/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF loaded from assets, then counts down 40 seconds with a text readout and a progress
 * bar. When the count ends it plays a whistle, speaks the exercise name and moves on to M9. The
 * pause, continue, info, share and close controls all work through the shared isPaused and
 * isCanceled flags, which the running timer checks on every tick, canceling itself when either is
 * set; timeRemaining keeps the last tick so continue can build a fresh timer from that point.
 * onStop and onStart use resumeOnStart to pause a running count while the screen is hidden and
 * resume it on return, while ad visibility comes from subscription flags in a private preference
 * file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.Clase6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.DialogInfoClases6Nivel3Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent16.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The listeners and both timers built in onCreate are anonymous classes, so they read and write
 * these fields live rather than holding copies of them.
 */
public class P9 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the ad request is built, so the matching device receives test
     * ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    /**
     * Countdown length in seconds, set to 40 in onCreate; the millisecond total and the progress
     * formula are both derived from it.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default shared preferences, read for the "pito" whistle and "voz" voice switches, each
     * treated as on when its key is missing.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself at its next tick. isCanceled does the same
     * and also marks the screen as left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; continue restarts
     * the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count; onStart clears it and simulates a tap on
     * continue.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Returns false for any tag never saved, so with no stored purchases the banner is set up.
     */
    public boolean getSubscribeItemValueFromPref(String tag) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(tag, false);
    }
    public void saveSubscribeItemValueToPref(String tag, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.putBoolean(tag, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno16 dialogInfoRutinas = new DialogInfoClases6Nivel3Entreno16(P9.this);
            }
        });

        // Name spoken when the left button moves to M8.
        ejercicio0Name = getResources().getString(R.string.z37);

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name, also passed to DetailActCls as the "gif" extra.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened,
        // the exception is swallowed and the view stays empty while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejercicio = findViewById(R.id.ejer9);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final locals let the anonymous listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen triggers onStop, but because isPaused is already true
                // no resume is scheduled, so the count stays paused on return until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true, and the nested checks only
        // repeat that hiding; with the monthly flag false, ads are requested.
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

        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it shrinks from the opposite side as
        // time runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 turns the seconds into milliseconds: 40 * 1000 = 40000.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly. The flag is seen here on the next tick
                // and the timer cancels itself, leaving timeRemaining at the previous tick's
                // value.
                if (isPaused || isCanceled)
                {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 gives the percent remaining: with 40 seconds the
                    // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                boolean whistlePlay = sharedPref.getBoolean("pito", true);
                if (whistlePlay) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Speaks this screen's exercise name as control hands over to M9.
                String received = ejercicioName;
                boolean voiceOutput = sharedPref.getBoolean("voz", true);
                if (voiceOutput) {
                    ttsManager.initQueue(received);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the left and right buttons, which close only this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local is enough; the
                // count stays paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the continue phrase before the timer restarts.
                boolean voiceOutput = sharedPref.getBoolean("voz", true);
                if (voiceOutput) {
                    String received = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(received);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining but keeps the same progress formula
                // based on duration, so the bar continues where it stopped: 20000 ms left still
                // maps to 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        boolean whistlePlay = sharedPref.getBoolean("pito", true);
                        if (whistlePlay) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String received = ejercicioName;
                            ttsManager.initQueue(received);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the running timer stops at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voiceOutput = sharedPref.getBoolean("voz", true);
                if (voiceOutput) {
                    String received = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(received);
                }
            }
        });

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume as this screen finishes.
                isPaused = true;
                isCanceled = true;
                boolean voiceOutput = sharedPref.getBoolean("voz", true);
                if (voiceOutput) {
                    String received = ejercicio0Name;
                    ttsManager.initQueue(received);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the left button, but it opens M9 and speaks this screen's exercise name.
                isPaused = true;
                isCanceled = true;
                boolean voiceOutput = sharedPref.getBoolean("voz", true);
                if (voiceOutput) {
                    String received = ejercicioName;
                    ttsManager.initQueue(received);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; the resume below only happens after onStop has interrupted
        // a running count.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the click reuses the continue handler, which rebuilds the timer from
            // timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is interrupted and marked for resume; a paused or
        // canceled count is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving the screen, and pauses the count.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close confirmation entirely from its constructor and keeps no state of
     * its own.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so pressing back dismisses it; like the close and continue buttons, that
            // leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled stops any further timer tick and keeps onStop
                    // from scheduling a resume before this screen finishes and
                    // Clase6Nivel3Entreno16 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno16.class));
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
    /**
     * Called only when the monthly subscription flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        super.onResume();
        // Forwards the lifecycle to the banner; the null check covers the case where no banner
        // view was found.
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
