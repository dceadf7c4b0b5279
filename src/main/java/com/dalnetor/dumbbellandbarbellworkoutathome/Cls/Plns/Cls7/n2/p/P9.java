/*
 * Runs one timed exercise screen. It shows an animated GIF from assets and counts 60 seconds down
 * on a progress bar and a text label. At zero it can whistle and speak, then opens M9 and finishes
 * this activity and those below it with the same affinity. The pause, continue, previous and next
 * buttons steer the countdown through two shared flags, isPaused and isCanceled, which each timer
 * checks on every tick and cancels itself when either is set. onStop pauses a running countdown
 * and marks resumeOnStart, so onStart resumes it by clicking the continue button; a bottom banner
 * ad shows unless one of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state that the listeners built in onCreate, both timer callbacks and the
 * lifecycle methods read and write.
 */
public class P9 extends AppCompatActivity {
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences read for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    /**
     * Exercise length in seconds; progress is computed per duration*10 ms, so the bar stays on a 0
     * to 100 scale whatever this value is.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, by the dialogs, by navigation and by onStop; a timer that sees it true cancels
     * itself at its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by an active tick, which continue restarts from; it stays
     * 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupted a running countdown, so onStart resumes only in that case.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;

    String ejercicioVideo;

    /**
     * Mode 0 is private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so the banner shows until some subscription
     * flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String issubed) {
        return getPreferenceObject().getBoolean(issubed, false);
    }
    /**
     * commit writes synchronously and blocks until stored; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Binds the views, loads this exercise's texts and GIF, chooses banner or no banner and starts
     * the first 60-second countdown. Every button listener is wired here and shares the fields
     * above.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView fullScreenDialog = (ImageView) findViewById(R.id.buttonInfoClases);
        fullScreenDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused; the timer then cancels at its next tick and
                // leaves timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7Nivel2 dialog = new DialogInfoClases7Nivel2(P9.this);
            }
        });

        // ejercicio0Name is spoken only by the left button; ejercicioName is the title and is
        // spoken both on finish and by the right button.
        ejercicio0Name = getResources().getString(R.string.z93);
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is dropped and the view stays without
        // animation while the countdown still runs.
        try {
            byte[] gifByte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByte);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView backRl = (ImageView) findViewById(R.id.ejer9);
        backRl.setImageResource(R.drawable.ic_ejercicios);
        backRl.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifimage = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, GIF asset name and video value
                // under these four extra keys.
                Intent i = new Intent(P9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifimage);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            // Called only here, so each screen makes one ad request, and only when no subscription
            // flag is set.
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60, so millisInFuture below becomes 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so the bar empties from the other side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Started before any timer exists, because onFinish and the buttons may queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = (long) duration * 1000;
        // Ticks every 100 ms, so the label and bar update ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is milliseconds per percent. With 60 s, 60000/600 = 100 at the
                    // start and 30000/600 = 50 halfway, so the bar runs from 100 to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels directly; this branch sees the flag up to 100 ms later
                    // and skips updating timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice settings default to true when never saved.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishes this activity and the ones below it with the same affinity, so leaving
                // M9 doesn't land back in this routine.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses like the back button; the dialog itself decides between staying and
                // leaving.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                // Speaks the continue phrase, restarts the GIF and clears both flags before the
                // new timer starts, since a set flag would make it cancel itself on the first
                // tick.
                if (sharedPref.getBoolean("voz", true)){
                    String textoToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoToSpeech);
                }
                // Reanudar el ejercicio desde el último punto conocido
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Calcular el tiempo restante del ejercicio actual
                long timeRemainingOnCurrentExercise = timeRemaining;

                // Cancels any earlier timer so two never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 42300 ms, the new timer runs 42300 ms and the bar resumes at
                // 42300/600 = 70. Its onFinish does the same as the first timer's.
                countDownTimer = new CountDownTimer(timeRemainingOnCurrentExercise, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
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

        ImageView pausaAct = (ImageView) findViewById(R.id.pausa);
        pausaAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the GIF and raises the flag; the timer stops itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoToSpeech = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textoToSpeech);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels at its next tick and never
                // reaches onFinish once this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike onFinish, which calls
                // finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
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
        // Starts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue listener, which also speaks its phrase when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation while hidden; a running countdown was paused just above.
        gifImageView.stopAnimation();
    }
    /**
     * Builds and shows the exit dialog from its constructor, so creating one is enough. Close and
     * continue only dismiss it while isPaused stays true, so the countdown waits for the continue
     * button; exit sets isCanceled, finishes and opens C7ActN2.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it without resuming the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));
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
     * super is not called, so back never leaves directly; it opens the exit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds a request with the listed test device and loads it into the banner; both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // Passes the resume on to the ad view, guarding against the view being absent.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the pause on to the ad view so it stops its work while the screen is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad view once the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
