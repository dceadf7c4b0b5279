/*
 * Runs one timed exercise step of a workout routine as a portrait screen with a looping GIF, a
 * spoken cue, a countdown text and a progress bar. When the countdown reaches zero it can play a
 * whistle and speak the exercise name, depending on the "pito" and "voz" settings, then opens the
 * next screen. Pausing never suspends a timer: the isPaused and isCanceled flags make the running
 * timer cancel itself on its next tick. Resuming builds a fresh timer from timeRemaining. The
 * onStop and onStart methods reuse this path through resumeOnStart and a simulated click on the
 * continue button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.C5N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.DialogInfoClases5Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every click handler, the lifecycle callbacks and both timer bodies share the pause and cancel
 * flags and timeRemaining, so a change to one of them affects all the others.
 */
public class P9 extends AppCompatActivity {
    /**
     * The name, description, GIF and video fields are filled once in onCreate and never changed
     * after that; the info handler passes copies of them to DetailActCls.
     */
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioName;
    /**
     * This is the spoken name used when the left arrow goes back to M8, as opposed to
     * ejercicioName, which is spoken when moving on to M9.
     */
    String ejercicio0Name;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the bottom banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Set in onCreate before any handler or timer can use it, so the click handlers never see it
     * as null.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * The step length in seconds; it is also the divisor base that turns remaining milliseconds
     * into progress.
     */
    private int duration;
    /**
     * A true value does not stop the timer directly: the next onTick sees it and calls cancel(),
     * so the countdown halts within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions to stop the timer for good; the continue button is
     * the only place that clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last remaining time, in milliseconds, that a running tick displayed; the continue
     * button starts the new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes the
     * countdown only in that case.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    // Métodos SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the writes and the subscription reads share the
        // PREF_FILE store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been written reads as false, so a user with no stored subscription sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so an immediate read in this class sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation cannot rebuild the activity and start a second
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Stopping the GIF and setting the flag first means the countdown stays frozen
                // while the dialog is open; only the continue button starts it again.
                new DialogInfoClases5Nivel1Entreno6(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        final TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed and the screen runs
            // without an animation; the timer still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        final ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Cargar Google AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags being true is enough to hide the banner; no ad
        // is requested in that case.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a duration of 45, so timerDuration is 45000 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P9.this);
        final long timerDuration = duration * 1000;

            // Ticks every 100 ms; stops itself once paused or canceled
            countDownTimer = new CountDownTimer(timerDuration, 100) {
                @Override
                public void onTick(long lengthTime) {
                    // While the step is running, the countdown text shows whole seconds truncated;
                    // for example, 44900 ms shows as 44.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(lengthTime / 1000));
                        // Dividing by duration*10 maps the remaining time onto 0 to 100: with 45
                        // s, 45000/450 is 100 and 22500/450 is 50.
                        int i = (int) (lengthTime / (duration * 10));
                        progressBar.setProgress(i);
                        timeRemaining = lengthTime;
                    } else {
                            // This cancel() stops this timer instance, which makes pausing take
                            // effect. timeRemaining keeps the value from the last running tick.
                            cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Both sound settings default to true when they are unset.
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String textToSpeak = ejercicioName;
                        ttsManager.initQueue(textToSpeak);
                    }
                    progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity(), unlike the left and right arrows, which call finish(),
                    // also closes the activities below this one in the task, so the routine
                    // continues from M9 with no back stack.
                    finishAffinity();
                }

            }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it and leave isPaused true,
                // so the user must press the play button to restart the countdown.
                new DialogCerrarRutina(P9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonReanudar = findViewById(R.id.continuar);
        buttonReanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // Clearing both flags lets the new timer's ticks run; a timer halted by the arrows
                // or the exit dialog can also be restarted here.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled before the new one is built, so that two timers
                // never write timeRemaining at the same time; the new timer runs for exactly the
                // time saved at the last tick.
                final long lengthTime = timeRemaining;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    countDownTimer = new CountDownTimer(lengthTime, 100) {
                        @Override
                        public void onTick(long lengthTime) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(lengthTime / 1000));
                                // This uses the same 0 to 100 mapping as the first timer. Because
                                // the divisor uses the full duration and not the resumed length,
                                // the bar continues from where it stopped rather than restarting
                                // at 100.
                                int i = (int) (lengthTime / (duration * 10));
                                progressBar.setProgress(i);
                                timeRemaining = lengthTime;
                            } else {
                                    cancel();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Like the first timer's onFinish, this one plays the whistle and the
                            // voice cue as the "pito" and "voz" settings allow.
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String textToSpeak = ejercicioName;
                                ttsManager.initQueue(textToSpeak);
                            }
                            progressBar.setProgress(0);

                                Intent intent = new Intent(P9.this, M9.class);
                                startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }

                    }.start();
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and the last timeRemaining becomes the resume point.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the live timer cancel itself on its next tick, so its
                // onFinish cannot also launch a screen after this one is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                    Intent intent = new Intent(P9.this, M8.class);
                    startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The right arrow skips the rest of the countdown and goes to M9 at once,
                    // speaking the same cue that a finished countdown would give.
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                    Intent intent = new Intent(P9.this, M9.class);
                    startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    // onStart
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click reuses the continue handler, which speaks the resume cue if voice
            // is on, clears the flags and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for an automatic resume; one the
        // user paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, because this
            // activity is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(P9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent background in its constructor;
     * creating the object is the whole action, so callers discard the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the step canceled makes any timer that is still running stop on its
                    // next tick before the activity closes.
                    isCanceled = true;

                    finish();
                    // The dialog is not dismissed first; it closes when its activity finishes.
                    startActivity(new Intent(getApplicationContext(), C5N1E6.class));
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

    // Inicializar Google AdMob
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's callbacks do
        // nothing.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    // onResume
    @Override
    public void onResume() {
        super.onResume();
        // The banner is found in onCreate even when it is hidden, so these lifecycle calls still
        // reach it when it is GONE.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // onPause
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
