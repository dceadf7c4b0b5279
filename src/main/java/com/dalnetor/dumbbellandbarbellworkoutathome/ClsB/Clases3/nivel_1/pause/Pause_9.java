/*
 * Runs a 90-second rest countdown before the next exercise, showing that exercise's name, an
 * animated gif read from assets, and a bottom banner ad unless one of three subscription flags is
 * stored. Click handlers and the timer callbacks coordinate through the shared isPaused and
 * isCanceled flags: handlers only set the flags, and the next timer tick cancels itself. Resuming
 * builds a new timer from timeRemaining, the value saved by the last unpaused tick. When the
 * countdown ends, it plays a whistle and/or speaks the exercise name, depending on preferences,
 * then opens MainActivity9. onStop and onStart pause and resume a countdown that was running when
 * the screen left view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    /**
     * Store for the subscription booleans only; the whistle and voice settings are read from the
     * default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, close, details, info, share and back handlers; the timer does not stop at
     * once but cancels itself on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or abandoning the routine, so a running timer cancels on its
     * next tick even if isPaused is later cleared.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Last millisUntilFinished seen by an unpaused tick, and the length of the timer built on
     * resume; it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart can resume it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the editor
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        // An absent key reads as false, so a device with nothing stored is treated as unsubscribed
        // and shows the banner.
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean status) {
        // commit() writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(itemName, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids rotation-driven recreation, which would otherwise start a
        // fresh 90-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // load from a byte array
        try {
            // Reads the whole gif asset into memory; on an IOException the view is left without an
            // image and the rest of setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageViewNivel = findViewById(R.id.ejer9);
        imageViewNivel.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colour with the red colour while keeping the icon's alpha
        // shape.
        imageViewNivel.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clasesImagen = findViewById(R.id.image);
        clasesImagen.setImageResource(R.drawable.clases_b_03);

        // Detail Sección
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detalles = findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop will not set
                // resumeOnStart, so on return the countdown waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags is enough to hide the banner; otherwise the ad
        // is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner(); // Inicio el Banner Inferior
        }

        // Lo necesario para el COuntdownTimer
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it also sets the progress divisor used in both tick handlers.
        duration = Integer.parseInt("90");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction it fills as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 90 * 1000 = 90000 is computed first and then widened to long.
        long secondsInMilli = duration * 1000;

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_9.this);
            }
        });


        // Ticks every 100 ms so that a pause set by a handler takes effect quickly.
        countDownTimer = new CountDownTimer(secondsInMilli, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 89,950 ms left shows "89".
                    String cuentaAtras = String.valueOf(millisUntilFinished / 1000);
                    // Ejecucion de todas las acciones
                    textView.setText(cuentaAtras);
                    // Scales remaining time to 0..100: with duration 90 the divisor is 900, so
                    // 90,000 ms gives 100, 45,000 gives 50, and 899 or less gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause this holds the value from the
                    // last tick before it.
                    timeRemaining = millisUntilFinished;

                } else // If user pressed pause button isPaused(boolean) is set to true so on next action it
                // will cancel the timer
                {
                    // Stops this timer for good; continuing later creates a new timer rather than
                    // restarting this one.
                    cancel();
                }
            }

            // onFinish() of the Countdown timer is called after finished to start the timer.
            public void onFinish() {
                // Both sound settings default to true when the keys were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back from the workout screen does not return here.
                finishAffinity();
            }
        }.start();

        //region ***** BOTONES *****
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the gif and timer are paused
                // behind it.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share sheet; the countdown is paused while it is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Botón derecho
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase whenever voice is on, including when onStart triggers
                // this button after a stop.
                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(start);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // track the remaining timer
                long msInFuture = timeRemaining;

                // Re-initializing the timers
                if (countDownTimer != null) {
                    // Cancels the old timer so only one timer drives the display; pressing
                    // continue while already running restarts from the last saved tick.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so a change to one timer's
                // callbacks must be made to the other too.
                countDownTimer = new CountDownTimer(msInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            String cuentaAtras = String.valueOf(millisUntilFinished / 1000);
                            // Ejecucion de todas las acciones
                            textView.setText(cuentaAtras);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else // If user pressed pause button isPaused(boolean) is set to true so on
                        // next action it
                        // will cancel the timer
                        {
                            cancel();
                        }
                    }

                    // onFinish() of the Countdown timer is called after finished to start the timer.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String start = ejercicioName;
                            ttsManager.initQueue(start);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Centro
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it and cancels on its next tick, and
                // timeRemaining keeps the value needed to resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(start);
                }
            }
        });

        ImageView flechaIzq = findViewById(R.id.left);
        flechaIzq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set so the timer cancels on its next tick and cannot be restarted
                // before this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, the one MainActivity8 shows.
                    String start = ejercicio0Name;
                    ttsManager.initQueue(start);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the natural end of the countdown, only this activity is finished here.
                finish();
            }
        });

        ImageView flechaDer = findViewById(R.id.right);
        flechaDer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the next exercise screen
                // without the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion
    }

    /**
     * Used only for the side effect of building and showing the exit-confirmation dialog; the
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses it, leaving the countdown paused just as the
            // close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not clear isPaused, so the user must press the continue
                    // button to restart the countdown.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving, then opens the routine screen
                    // for this level.
                    isCanceled = true;
                    finish();

                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_1.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: super is not called, so back shows the exit dialog
        // instead of closing the screen.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on every return to view, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining the same way as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; the timer is cancelled directly
        // because no tick may come while the screen is not in view.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading.
        AdRequest adRequest = (new AdRequest.Builder()).addTestDevice(DEVICE_ID).build();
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
        // The banner view is always found in onCreate, so these lifecycle calls reach it even when
        // it is hidden for subscribers.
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
