/*
 * Runs a timed rest screen before an exercise. It shows the exercise's name and looping GIF,
 * counts down 60 seconds on a text view and a progress bar, and then plays a whistle and/or speaks
 * the name before opening MainActivity15. The timer callbacks and the button handlers share three
 * pieces of state: isPaused, isCanceled and timeRemaining. Pausing only sets a flag, and the next
 * tick cancels the timer. "Continue" builds a fresh timer from the milliseconds saved on the last
 * tick. onStop and onStart use resumeOnStart to freeze a running countdown and restart it. Back
 * and next buttons leave early for MainActivity14 or MainActivity15, and subscribers get no ad
 * banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * count as on when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Set by every control that interrupts the countdown; the running timer checks it on each tick
     * and cancels itself, so setting it is enough to stop counting.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; like isPaused, it makes the next tick cancel the timer,
     * and it also stops onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last unpaused tick; "continue" starts its new timer from this
     * value, so it is the only record of progress across a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart restarts it; a countdown
     * the user paused stays paused on return.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds, used both for the starting milliseconds and as the divisor for the
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Nombre 0
        ejercicio0Name =
                getResources().
                        getString(R.string.man_m3_4);

        // Nombre
        ejercicioName =
                getResources().
                        getString(R.string.man_m3_4);

        // Descripción
        ejercicioDesc =
                getResources().
                        getString(R.string.Desc_man_m3_4);

        // GIF
        ejercicioGif =
                "man_m3_4.gif";

        // Video
        ejercicioVideo =
                "hsMqF-tBVyM";

        // Nombre
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view is
        // left without an image; the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Icono variación ejercicio
        ImageView iconoCambioEjercicio = (ImageView) findViewById(R.id.ejer15);
        iconoCambioEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour, so the icon is drawn solid red.
        iconoCambioEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // String para info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before opening the detail screen; nothing here resumes it
                // on return, so the user has to press continue.
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription flags is true; only when all
        // three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Handling SharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration in seconds
        duration = Integer.parseInt("60");

        // handling progreess bar
        ProgressBar simpleProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down, so as the progress value falls it drains from the
        // opposite end.
        simpleProgressBar.setRotation(180);
        // Same view as simpleProgressBar, kept in a field so the timer callbacks can update it.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // int multiplication widened to long: 60 × 1000 = 60000 milliseconds.
        long tmpDuration = duration * 1000;

        // CUADRO DE INFO
        final ImageView infoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and GIF first, so the timer stops at its next tick while
                // the info dialog is up.
                new DialogInfoClase9Entreno10(Pause_15.this);
            }
        });

        // SYSTEM READY GO PASO
        countDownTimer = new CountDownTimer(
                tmpDuration, 100) {
            @Override
            public void onTick(long l) {
                // l is treated as milliseconds remaining. Once a pause or cancel flag is set, the
                // tick cancels the timer instead of updating, so timeRemaining keeps the last
                // running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    // Divides by duration × 10 to give a percentage: with 60 s the divisor is 600,
                    // so l = 60000 gives 100 and l = 30000 gives 50, falling toward 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The settings are read when the timer finishes, so a change made during the rest
                // still applies.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(exerciseName);
                }

                progressBar.setProgress(0);
                Intent intent
                        = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the back and next buttons, which call finish(), this closes this activity
                // and those below it in the task before the workout screen takes over.
                finishAffinity();
            }
        }.start();

        // BTN CLOSE
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is shown before the timer is paused; either way the flag is set in
                // the same click, so the countdown stops at its next tick.
                new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BTN COMPARTIR
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other interruptions; returning from the
                // chooser does not resume it.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BTN CONTINUAR
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string as a cue before restarting; onStart's automatic
                // resume goes through this same handler, so it speaks too.
                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(exerciseName);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it straight away.
                isCanceled = false;
                // Restarts from the last recorded milliseconds: pausing at l = 42350 resumes a
                // 42350 ms timer and shows 42 on its first tick.
                long tmpDur = timeRemaining;

                // Waiting time timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(
                        tmpDur, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            // duration is still 60, so progress stays on the same 0–100 scale
                            // measured against the full rest, not against the shortened timer.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_15.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exerciseName = ejercicioName;
                            ttsManager.initQueue(exerciseName);
                        }
                        progressBar.setProgress(0);
                        Intent intent
                                = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // BTN PAUSA
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself on its next tick, within about 100
                // ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exerciseName);
                }
            }
        });

        ImageView btnback = (ImageView) findViewById(R.id.left);

        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also keeps onStop from arming an automatic resume while this activity
                // is being finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is loaded from the same string resource as ejercicioName
                    // here.
                    String exerciseName = ejercicio0Name;
                    ttsManager.initQueue(exerciseName);
                }

                Intent intent
                        = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnNext = (ImageView) findViewById(R.id.right);

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exerciseName = ejercicioName;
                    ttsManager.initQueue(exerciseName);
                }

                Intent intent
                        = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first; the countdown itself is resumed
        // only if onStop stopped a running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the timer is rebuilt from
            // timeRemaining exactly as if the user had pressed it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen. If it was already paused or cancelled, resumeOnStart
        // stays false, and a paused screen stays paused when brought back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit confirmation instead of leaving, and it pauses the countdown
        // like the close button does.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by the back key or a touch
            // outside; any dismissal leaves isPaused set, so the countdown stays stopped until
            // continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            // The buttonSalir view ends the routine, and
            // the buttonContinuar view only dismisses the dialog.
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCancelar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Flags the screen as cancelled before finishing, so a tick still pending
                    // cancels the timer instead of updating views, and onStop does not arm a
                    // resume.
                    isCanceled = true;
                    finish();
                    Intent intent
                            = new Intent(getApplicationContext(), Clase13ActivityEntreno17.class);
                    startActivity(intent);
                }
            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The builder is given DEVICE_ID as a test device before the request is built.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad load and close events have no effect on the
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
        // mBottomBanner is assigned in onCreate even for subscribers, where it is only hidden, so
        // the AdView still receives resume, pause and destroy.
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
