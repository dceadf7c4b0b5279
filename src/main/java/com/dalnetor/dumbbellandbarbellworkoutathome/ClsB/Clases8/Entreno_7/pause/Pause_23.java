/*
 * Shows a 10-second rest countdown before the next exercise of a giant set, with that exercise's
 * title and an animated GIF loaded from assets. The flags isPaused and isCanceled, plus
 * timeRemaining, tie the timers, button handlers and lifecycle callbacks together: handlers set
 * the flags, and the next timer tick cancels itself once either is set. Resuming builds a new
 * timer from timeRemaining; onStop halts a running countdown and onStart replays the resume
 * button. When the countdown ends, or an arrow is tapped, the next or previous exercise screen
 * opens, with an optional whistle and spoken name. Banner ads load only when no subscription flag
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    // Test device registered for AdMob test ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 10 in onCreate. It also divides every tick's milliseconds to
     * scale the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the countdown. The timer is not cancelled at that moment;
     * its next tick sees the flag and cancels itself, so a stop takes effect within one 100 ms
     * interval.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen (arrows or the exit button in the dialog). A running timer
     * then cancels itself, and onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused. A resumed timer starts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart can resume it. A countdown
     * the user paused stays paused on return.
     */
    private boolean resumeOnStart = false;

    // Preferencias
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Upcoming exercise: shown as the title, passed to the detail screen, and spoken when the
     * countdown ends or the forward arrow is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Previous exercise's name, spoken only by the back arrow before it opens MainActivity22.
     */
    String ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This store holds the subscription flags and is separate from
     * the default preferences that hold the "pito" and "voz" switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never stored, so a device with no saved subscription is treated as
     * unsubscribed and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored. Its boolean result is
     * ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Names and assets are fixed in code: the GIF file name is opened from the assets folder,
        // and the video string goes to the detail screen as the "video" extra.
        ejercicio0Name = getResources().getString(R.string.man_m2_6);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory and starts it. If the asset can't be opened, the
        // exception is swallowed, and the screen loads without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer2_3 = (ImageView) findViewById(R.id.ejer23);
        ejer2_3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        ejer2_3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Final copies that the anonymous click listener below can capture.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout desc = (LinearLayout) findViewById(R.id.info);
        desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opening the detail screen pauses the countdown. It resumes only through the continue
            // button, or through onStop/onStart if the timer was still running when the activity
            // stopped.
            gifImageView.stopAnimation();
            isPaused = true;

            Intent intent = new Intent(Pause_23.this, DetailActCls.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", description);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
            }
        });

        // ANUNCIOS PARA VERSION FREE SIN SUSCRIPCION
        // DISABLE BANNER ADS FOR SUBSCRIBED USERS OR ENABLE FOR UNSUBSCRIBED USERS
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Checks the monthly, biyearly and yearly flags in turn. If any one is true, the banner is
        // hidden; setUpBottomBanner runs only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Real Device: If user subscribed monthly, ads never loaded
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Real Device: If user subscribed biyearly, ads never loaded
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Real Device: If user subscribed yearly, ads never loaded
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // Real Device: If user NOT subscribed, shows ad
                    setUpBottomBanner();
                }
            }
        }

        TextView textpause = (TextView) findViewById(R.id.textPausa);
        textpause.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are read
        // with a default of true, so sound is on unless the user turned it off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String value = "10";
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation draws the bar flipped, so it empties in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Iniciamos el Motor de Info. del Ejercicio
        ttsManager = new TTSManager();
        // Must run before any initQueue call, which happens at the earliest on the first button
        // press or at the end of the countdown.
        ttsManager.init(this);

        // 10 seconds × 1000 = 10000 ms total.
        int timerDuration = duration * 1000;

        ImageView nota = findViewById(R.id.buttonInfoClases);
        nota.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog shows it. Setting isPaused stops the countdown on its next
                // tick.
                new DialogInfoGiantSet(Pause_23.this);
            }
        });

        // First countdown, ticking every 100 ms. The continue button replaces it with a new timer
        // of the same shape.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long milliseconds) {
                // cancel() is how a pause or leave request actually stops the timer. timeRemaining
                // is not updated on this tick, so it keeps the last running value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 7350 ms shows "7" and gives progress 7350 / (10
                    // × 10) = 73. The full 10000 ms gives 100.
                    textView.setText(String.valueOf(milliseconds / 1000));
                    int progress = (int) (milliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milliseconds;
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sayControl = ejercicioName;
                    ttsManager.initQueue(sayControl);
                }
                progressBar.setProgress(0);
                // finishAffinity ends this activity and the activities below it in the task that
                // share its affinity. Pressing back from MainActivity23 then does not return
                // through earlier workout screens.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                Pause_23.this.overridePendingTransition(0, 0); // Quitamos la animación de transición entre actividades
                Pause_23.this.finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the close dialog and pauses. Dismissing the dialog leaves the countdown
                // paused.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the share chooser a plain-text ACTION_SEND whose only content is
                // EXTRA_TEXT. The countdown is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Seguir con el Entrenamiento
        ImageView playShow = (ImageView) findViewById(R.id.continuar);
        playShow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase only when voice is enabled. The same path also runs
                // when onStart calls performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would see them and
                // cancel it at once.
                isCanceled = false; // Reanudar el temporizador

                // Reanudar el CountDownTimer desde donde se pausó
                if (countDownTimer != null) {
                    // Cancels the old timer first, so that only one timer updates the text and
                    // progress bar.
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder. For a pause at 4200 ms, the new timer runs 4200
                // ms and the bar resumes at 42.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long milliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliseconds / 1000));
                            // Still divides by the fixed duration, not by timeRemaining, so the
                            // bar keeps the same 0–100 scale as the first timer.
                            int progress = (int) (milliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = milliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Acciones que deseas realizar al finalizar el temporizador
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sayControl = ejercicioName;
                            ttsManager.initQueue(sayControl);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        Pause_23.this.overridePendingTransition(0, 0); // Quitamos la animación de transición entre actividades
                        Pause_23.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag. The running timer cancels on its next tick, keeping
                // timeRemaining at its last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(text);
                }
            }
        });

        // Atrás
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set, so the running timer cancels itself and a later onStop will
                // not arm a resume.
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador anterior

                if (sharedPref.getBoolean("voz", true)) {
                    String sayControl = ejercicio0Name;
                    ttsManager.initQueue(sayControl);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                Pause_23.this.overridePendingTransition(0, 0); // Quitamos la animación de transición entre actividades
                // Uses plain finish, unlike the end of the countdown, so activities below this one
                // in the task stay in place.
                finish();
            }
        });

        // Adelante
        final ImageView rightAfter = (ImageView) findViewById(R.id.right);
        rightAfter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Cancelar el temporizador anterior

                if (sharedPref.getBoolean("voz", true)) {
                    String sayControl = ejercicioName;
                    ttsManager.initQueue(sayControl);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                Pause_23.this.overridePendingTransition(0, 0); // Quitamos la animación de transición entre actividades
                // Skips the rest of the countdown and opens the same screen that onFinish would,
                // without the whistle.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including the first launch, when resumeOnStart
        // is still false and only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler: it clears the flags and builds a new timer from
            // timeRemaining, with the spoken phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. The timer is cancelled at once rather than on its next
        // tick, because ticks may keep arriving while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. The activity stays open behind the dialog with its
        // countdown paused.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ANUNCIOS PARA VERSION FREE SIN SUSCRIPCION
    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the AdView. The null checks cover a layout without the
        // banner view.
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

    // Cancelar Entreno
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; the instance itself is not kept. The caller sets
         * isPaused, so the countdown has already stopped.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog, just as the
            // close and continue buttons do, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // isCanceled stops onStop from arming a resume. The activity finishes and
                    // opens the routine's main screen; the dialog is not dismissed first.
                    isCanceled = true; // Cancelar el temporizador anterior
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno7.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog. The timer stays paused until the on-screen
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
