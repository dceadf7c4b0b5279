/*
 * Runs a 60-second rest countdown before exercise 20. It shows that exercise's title, an animated
 * GIF read from assets and a progress bar, then opens MainActivity20 when time runs out. Pausing
 * works through the shared isPaused and isCanceled flags: each pause path sets isPaused, and the
 * running CountDownTimer cancels itself on its next tick, leaving the last remaining time in
 * timeRemaining. The continue button builds a fresh timer from timeRemaining, and onStop/onStart
 * use resumeOnStart to stop a running countdown when the screen is hidden and restart it on
 * return. Skip arrows, an exit dialog and a banner that is hidden for subscribers complete the
 * screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All screen state lives in fields that the listeners and lifecycle callbacks set up in onCreate
 * read and write.
 */
public class Pause_20 extends AppCompatActivity {

    public Pause_20() {
    }
    /**
     * Created and initialised in onCreate; every spoken cue goes through initQueue and is gated by
     * the "voz" preference, which counts as on when absent.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    /**
     * A running timer that sees this true on a tick cancels itself, so a pause takes effect within
     * one 100 ms interval rather than at once.
     */
    private boolean isPaused = false; // Variable para indicar si el programador está en pausa o no
    /**
     * Set when the screen is left by a skip arrow or the exit dialog, so onStop does not arm an
     * auto-resume; the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run while unpaused, so after a pause it holds the value from the
     * last visible tick, which is where continuing starts.
     */
    private long timeRemaining = 0; // Variable para guardar el tiempo restante cuando se pausa el programador
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running and consumed once by onStart, so a
     * countdown the user had paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; also the divisor that turns remaining milliseconds into a progress
     * value.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Holds the subscription flags, separate from the default preferences used for the sound and
     * voice switches.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // TU CODIGO DE DISPOSITIVO DE TESTEO

    private AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioGif;

    /**
     * Opens PREF_FILE in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never written reads as false, so by default the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String pref_code) {
        return getPreferenceObject().getBoolean(pref_code, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String pref_code, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(pref_code, isSubscribed).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this lock a rotation would recreate the activity, and onCreate would start a new
        // full-length countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // ejercicio0Name is what the back arrow announces, and ejercicioName is what the forward
        // arrow and the finish announce; both come from the same string resource here.
        ejercicio0Name = getResources().getString(R.string.barra_m6_10);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        // The asset name and video id are passed to the detail screen by the info listener; the
        // GIF name is also opened just below.
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";
        ((TextView) findViewById(R.id.titulo)).
                setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset throws IOException, which is swallowed, leaving the GIF
        // view empty while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // Do nothing
        }
        // SRC_IN keeps the icon's shape but replaces all of its colours with colorRojo.
        ImageView icono = (ImageView) findViewById (R.id.ejer20);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById (R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses first, so when this activity stops, onStop sees
        // isPaused already true and does not arm resumeOnStart; the user presses continue after
        // returning.
        final LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el programador
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner Google
        // Banner Google
        // Banner Google

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner; an ad is requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }
        // Banner Google
        // Banner Google
        // Banner Google

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read at finish and by the
        // buttons; both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences (this);

        // Parsed from a fixed string, so duration is always 60 and durationMillis is 60000.
        String numberString = "60";
        duration = Integer.parseInt(numberString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as an int before widening to long; at 60 that gives 60000.
        long durationMillis = duration * 1000;
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el programador
                // The dialog object is not kept, and the countdown stays paused until continue is
                // pressed.
                DialogInfoClase9Entreno4 vDialogInfoClase9Entreno4 = new DialogInfoClase9Entreno4(Pause_20.this);
            }
        });
        // Ticks every 100 ms. With duration 60 and 45000 ms left, the label shows 45000/1000 = 45
        // and progress is 45000/(60*10) = 75, so progress falls from 100 at the start toward 0.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante al pausar el programador
                } else {

                    // Paused or canceled: the timer stops itself from inside onTick, so pausing
                    // never needs to touch the timer directly.
                    cancel();


                }

            }

            // Reached only if the full time elapses unpaused. It whistles, announces the next
            // exercise, clears the bar and opens MainActivity20; finishAffinity also closes the
            // activities below this one in the task, so back cannot return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Exercise = ejercicioName;
                    ttsManager.initQueue(Exercise);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        };
        // Started at once, so the rest period begins as soon as the screen is built.
        countDownTimer.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing the exit dialog does not resume; continue must be pressed.
                DialogCerrarRutina vDialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el programador
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el programador
                // Sends a fixed plain-text body through the system chooser; the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resuming speaks a cue, restarts the GIF and clears both flags before the new
                // timer exists, so its first tick is not treated as paused.
                if (sharedPref.getBoolean("voz", true)) {
                    String Exercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Exercise);
                }
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el programador
                isCanceled = false;
                // The old timer is cancelled so two timers never count at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining but keeps dividing by the full duration. Paused at
                // 45000 ms, the new timer runs 45000 ms and the bar continues from 75 instead of
                // refilling. Its tick and finish logic mirror the first timer's and must change
                // together.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante al pausar el programador

                        } else {
                            cancel();

                        }

                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Exercise = ejercicioName;
                            ttsManager.initQueue(Exercise);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        ImageView pausa = (ImageView) findViewById (R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag and stops the GIF; the timer notices on its next tick.
                gifImageView.stopAnimation();
                isPaused = true; // Pausar el programador
                if (sharedPref.getBoolean("voz", true)) {
                    String Exercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Exercise);
                }
            }
        });
        ImageView left = (ImageView) findViewById (R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled stops the timer on its next tick and keeps onStop from arming
                // a resume. finish, unlike finishAffinity at the end of the countdown, leaves the
                // earlier activities in place.
                isPaused = true; // Pausar el programador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Exercise = ejercicio0Name;
                    ttsManager.initQueue(Exercise);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // Skips the rest of the pause and opens MainActivity20 at once, with the same flag
        // handling as the back arrow.
        ImageView righto = (ImageView) findViewById (R.id.right);
        righto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Pausar el programador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Exercise = ejercicioName;
                    ttsManager.initQueue(Exercise);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // Also runs on first launch, when resumeOnStart is still false, so only the GIF starts.
        // After a stop that interrupted a running timer, it simulates a continue press, which
        // rebuilds the timer from timeRemaining and speaks the resume cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and remembered; a paused or canceled one is left
        // alone so it does not restart by itself. The timer is cancelled directly here instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back opens the exit dialog and pauses instead of
        // closing the screen.
        DialogCerrarRutina vDialogCerrarRutina = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausar el programador
    }
    /**
     * Builds and shows the exit dialog entirely in its constructor. The close icon and the
     * continue button only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog (context);
            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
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
                    // Canceling keeps a stray tick from restarting work and stops onStop from
                    // arming a resume before this screen finishes and Clase12ActivityEntreno12
                    // opens.
                    isCanceled = true;
                    Pause_20.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno12.class);

                    startActivity(intent);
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
     * Loads one banner request with DEVICE_ID registered as a test device; both listener callbacks
     * are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // An example device ID
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });

    }
    /**
     * Resume, pause and destroy are forwarded to the banner even when subscribers have it hidden,
     * because mBottomBanner is assigned in every case.
     */
    @Override
    public void onResume() {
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
}
