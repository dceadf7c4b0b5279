/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts down 40 seconds with a number and a progress bar. When the count ends
 * it can play a whistle and speak the exercise name, each gated by a preference that defaults to
 * on, then opens M7 and calls finishAffinity. The info, share, close, pause, continue, left and
 * right controls coordinate through the shared isPaused, isCanceled and timeRemaining fields: any
 * tick that sees either flag cancels its own timer, and continue starts a fresh timer from the
 * last saved remaining time. onStop and onStart use resumeOnStart to halt a running count while
 * the screen is hidden and resume it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * ejercicioName is both the title and the text spoken on finish or on the right button;
     * ejercicio0Name is spoken only when the left button goes back to M6.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the count in seconds; used both to build the first timer and to scale progress on
     * every tick of every timer.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the count; the timer does not stop at once but cancels
     * itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left, right, or exit in the close dialog), so no
     * timer keeps running and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by an unpaused tick; continue builds its new timer from this, so
     * a pause resumes where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that halted a running count and the next onStart, which clears
     * it and triggers continue.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Subscription flags are read from this preference file in private mode (mode 0), separate
     * from the default preferences that hold the sound settings.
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
     * Returns false when the key was never written, so a device with no stored subscription is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        //Reading from SharedPreferences
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        //Writing to SharedPreferences
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before the dialog appears means the count
                // halts while the info is read and only resumes through continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno14 dialogInfo = new DialogInfoClases5Nivel2Entreno14(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icon = (ImageView) findViewById(R.id.ejer7);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when this screen stops, onStop does not set
                // resumeOnStart, so the count stays paused on return until continue is tapped.
                Intent i = new Intent(P7.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Initializing and loading the admob bottom banner unit
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden and the
        // nested checks change nothing further, and when it is false the banner loads whatever the
        // other flags hold.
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

        TextView instructionText = findViewById(R.id.textPausa);
        instructionText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction from its default
        // layout.
        progressBar.setRotation(180f); // cambiar si se quiere o no invertido
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Empezar el contador al cargar la actividad
        long countDown = duration * 1000;
        countDownTimer = new CountDownTimer(countDown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Si la actividad está pausada o cancelada, detener el contador
                if (isPaused || isCanceled) {
                    // Cancelling here stops only this timer instance; timeRemaining keeps the
                    // value from the last unpaused tick.
                    cancel();
                } else {
                    // Whole seconds rounded down, so 39950 ms shows 39 and anything under 1000 ms
                    // shows 0.
                    String formattedValue = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(formattedValue);

                    // Dividing by duration*10 maps the full time to 100: 40000/400 = 100,
                    // 20000/400 = 50, 350/400 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante si la actividad se pausa
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String qs = ejercicioName;
                    ttsManager.initQueue(qs);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, rather than just this one.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button pauses the count like back does; the dialog's exit or continue
                // buttons decide what happens next.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the count first, so returning from the chooser leaves it paused
                // until continue.
                Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                shareintent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareintent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken even when the count was never paused, because continue always restarts
                // the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String qs = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(qs);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Reanudar el contador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old instance keeps two timers from updating the same views.
                    countDownTimer.cancel();
                }
                // The new timer runs from the saved remainder, but progress is still scaled by the
                // full duration, so the bar resumes at the same spot: 25000 ms left gives
                // 25000/400 = 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String formattedValue = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(formattedValue);

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante si la actividad se pausa
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Finishing after a resume repeats the same whistle, speech and hand-off
                        // to M7 as the first timer.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String qs = ejercicioName;
                            ttsManager.initQueue(qs);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        P7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining holds the value from the tick before.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String qs = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(qs);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from arming a resume, since this screen
                // is replaced by M6 through finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String qs = ejercicio0Name;
                    ttsManager.initQueue(qs);
                }

                Intent intent0 = new Intent(P7.this, M6.class);
                startActivity(intent0);
                P7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as left, but it speaks the current exercise name and moves on to M7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String qs = ejercicioName;
                    ttsManager.initQueue(qs);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return, even when the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it also speaks the resume
            // phrase when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was running when the screen was hidden is resumed later; a paused or
        // cancelled count stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which always runs before onStop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(P7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its button listeners can set isCanceled and finish this activity; the
     * constructor builds and shows the dialog in one step.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog without resuming the count.
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes any running timer stop on its next tick before this screen
                    // closes and C5N2E14 opens.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C5N2E14.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing here only closes the dialog; the count stays paused until the
                    // screen's own continue button is tapped.
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device for the Mobile Ads SDK.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner view follows this activity's resume, pause and destroy calls, as the Mobile
        // Ads SDK expects of an AdView.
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
