/*
 * Runs a ten-second "get ready" countdown before a workout exercise, showing the exercise's title
 * and looping GIF, then moves to the next exercise screen. One timer drives a progress bar and a
 * seconds label. Every control that pauses the countdown (info, close, share, pause, back) sets
 * isPaused; the timer's tick sees the flag and cancels itself. Continue builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause and then resume across the activity
 * being hidden, and a bottom banner ad is loaded only when none of three subscription flags is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * ejercicioName is the title, the spoken name when the countdown ends or "right" is tapped,
     * and the detail screen's title; ejercicio0Name is spoken only when "left" goes back to the
     * previous screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer at its next tick; isCanceled marks that the user is leaving
     * this screen, so neither onTick nor onStop treats the timer as still running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last unpaused tick, and the start value for the timer that
     * continue builds; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case
     * and not after a manual pause.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Subscription flags live in this file, which is separate from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call creates a new Editor, so a caller must apply its put and commit on the same
        // returned object.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false for any item that has never been saved.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean isSubscribed) {
        // commit() writes synchronously on the calling thread, and its boolean result is
        // discarded.
        getPreferenceEditObject().putBoolean(item, isSubscribed).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        ejercicioName = getResources().getString(R.string.barra_m1_13);

        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        // The GIF name is both the asset file loaded below and the "gif" extra passed to the
        // detail screen.
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";

        TextView ejercicioTitle = (TextView) findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the view is left
        // without a GIF, while the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer21);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_01);

        // The four values are captured as finals for the listener below, which passes them as
        // extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout ejercicioInfo = (LinearLayout) findViewById(R.id.info);
        ejercicioInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it resumes only via continue, or
                // via onStart if onStop had found it running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent dialogDetail = new Intent(Pause_21.this, DetailActCls.class);
                dialogDetail.putExtra("titulo", titulo);
                dialogDetail.putExtra("desc", desc);
                dialogDetail.putExtra("gif", gifName);
                dialogDetail.putExtra("video", videoId);
                startActivity(dialogDetail);
            }
        });

        // Subscribers of any plan get no banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The plans are checked monthly, then biyearly, then yearly; the first true flag hides the
        // banner and skips the rest, and the ad is requested only if all three are false.
        boolean purchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (purchased) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            purchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (purchased) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                purchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (purchased) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textTitulo = (TextView) findViewById(R.id.textPausa);
        textTitulo.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_main = "10";

        // duration is in seconds and also scales the progress value in both onTick methods.
        duration = Integer.parseInt(duration_main);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen while the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10, the timer runs for 10000 ms and ticks every 100 ms.
        final long startTime = duration * 1000;
        final long interval = 100;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown without any speech.
                new DialogInfoGiantSet(Pause_21.this);
            }
        });

        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                // A pause is not applied at once: the next tick, at most one interval later, sees
                // the flag and cancels the timer instead of updating the label or timeRemaining.
                if (!isPaused && !isCanceled) {
                    // The label uses integer division, so 9950 ms shows 9 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10); with duration 10, 10000 ms gives 100
                    // and 5000 ms gives 50, so the value falls linearly to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // The whistle and the spoken exercise name each default to on when the preference
                // has never been set.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                final Intent countDowntoActivity = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(countDowntoActivity);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it that share its
                // affinity, so back from MainActivity21 doesn't return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the countdown is then paused; its close and
                // continue buttons only dismiss it, so the countdown stays paused until the
                // continue control on this screen is tapped.
                new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                // isCanceled is left false here, so if the app goes to the background while this
                // dialog is open, onStop won't schedule a resume because isPaused is already true.
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing sends a plain-text store link through the system chooser and pauses the
                // countdown first, because the chooser covers this screen.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String string = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, string);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks its cue, restarts the GIF and clears both flags before it builds
                // the new timer, because onTick would cancel a timer that starts while isPaused is
                // still true.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Any previous timer is cancelled so that two timers never tick together and
                    // overwrite timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer counts down from timeRemaining; for example, pausing at 6300 ms
                // restarts at 6300 and the label shows 6. Progress still divides by duration * 10,
                // so the bar continues from 63 rather than refilling.
                countDownTimer = new CountDownTimer(timeRemaining, interval) {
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

                    // Same ending as the first timer: optional whistle and speech, then
                    // MainActivity21 with no transition animation, and finishAffinity.
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        final Intent countDowntoActivity = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(countDowntoActivity);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops only the GIF and sets the flag; the timer cancels itself on its
                // next tick, and timeRemaining keeps the last value it recorded.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself rather than reaching
                // onFinish and opening MainActivity21 after this screen has already gone to
                // MainActivity20.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                final Intent leftAc = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(leftAc);
                overridePendingTransition(0,0);
                // Unlike onFinish, this uses finish(), so only this activity is closed.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same next screen as onFinish, speaks the same name and
                // plays no whistle.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                final Intent rightAc = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(rightAc);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on first launch, when the GIF started in onCreate is already animating.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue control's listener, so it speaks the continue cue
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is stopped here; one the user paused or left stays as
        // it is, and resumeOnStart stays false for it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Constructing this class builds and shows the dialog; there is no other method on it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a touch outside dismisses it like its
            // close button, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from scheduling a resume while this activity is
                    // finishing, before Clase12ActivityEntreno1 is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                }
            });

            continuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * super.onBackPressed is not called, so back never leaves directly; it asks for confirmation
     * and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device, and the
        // listener is attached after loadAd; both callbacks do nothing.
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

        // The null check covers callbacks that run before onCreate has assigned the banner; when a
        // subscriber hides the banner, it is still assigned and still receives these lifecycle
        // calls.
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
        // The AdView is released here, but the countdown timer and the TTS manager are not touched
        // in this method.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
