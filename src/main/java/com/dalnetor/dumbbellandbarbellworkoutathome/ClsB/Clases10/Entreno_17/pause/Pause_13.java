/*
 * Runs a 95-second rest countdown before the next exercise: it shows that exercise's title and
 * looping GIF, counts down on a text label and a progress bar, and opens MainActivity13 when time
 * runs out. Pausing works through two shared flags, isPaused and isCanceled; each timer tick
 * checks them and cancels itself. The continue button then builds a fresh timer from
 * timeRemaining, the last value a running tick saved. onStop and onStart use resumeOnStart to
 * pause the timer while the screen is hidden and resume it on return. Voice prompts and the
 * whistle are controlled by the default preferences "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate and shared by every handler that speaks a prompt.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left, written only by ticks that run while the timer is neither paused nor
     * canceled; the continue handler restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that countdown
     * and leaves one the user paused alone.
     */
    private boolean resumeOnStart = false;
    /**
     * Once true, the next tick (within 100 ms) cancels the timer. Cleared only by the continue
     * handler.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog, so a tick still pending
     * cannot keep updating the screen.
     */
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens a file private to this app; the subscription flags live here, not in the
     * default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {  return getPreferenceObject().getBoolean(key, false);  }
    /**
     * commit() writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {  getPreferenceEditObject().putBoolean(key, value).commit();   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The previous exercise's name, spoken only by the left-arrow handler.
        ejercicio0Name = getResources().getString(R.string.man_m9_5);
        ejercicioName = getResources().getString(R.string.barra_m9_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_11);
        ejercicioGif = "barra_m9_11.gif";
        ejercicioVideo = "QIEisJxSt9g";

        TextView ejer1 = findViewById(R.id.titulo);
        ejer1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // If the asset cannot be read, the exception is swallowed and the view stays empty while
        // the rest of the screen still loads.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer8 = findViewById(R.id.ejer13);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);


        // Copies the current field values for the anonymous listener to capture and send as
        // extras.
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioName = ejercicioName;
        final String finalEjercicioDesc = ejercicioDesc;
        final String finalEjercicioVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag pauses the countdown, so the timer is stopped while the detail
                // screen is open.
                isPaused = true;
                Intent detailAct = new Intent(Pause_13.this, DetailActCls.class);
                detailAct.putExtra("titulo", finalEjercicioName);
                detailAct.putExtra("desc", finalEjercicioDesc);
                detailAct.putExtra("gif", finalEjercicioGif);
                detailAct.putExtra("video", finalEjercicioVideo);
                startActivity(detailAct);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result: when it is true the banner is hidden and the
        // nested checks hide it again, and when it is false an ad is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; duration also scales the progress value in every tick.
        int longitud = Integer.parseInt("95");
        duration = longitud;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value shrink from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 95 seconds becomes 95000 ms, the length of the first timer.
        long finalTiempoSerie = duration * 1000;

        ImageView helpInfo = findViewById(R.id.buttonInfoClases);
        helpInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms. The text shows whole seconds and the bar gets millis / (duration *
        // 10): with duration 95, 95000 ms gives 100, 47500 gives 50 and 950 gives 1.
        countDownTimer = new CountDownTimer(finalTiempoSerie, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished; // Update remaining time
                } else {
                    // Pausing works by stopping this timer object outright; resuming builds a new
                    // one, because this one cannot continue.
                    cancel(); // Cancel the timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true, so on a fresh install the whistle plays and the
                // next exercise's name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speakText2 = ejercicioName;
                    ttsManager.initQueue(speakText2);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes every activity of this task beneath this one, so
                // MainActivity13 is left as the only screen and back does not return to the rest
                // period.
                finishAffinity();
            }
        };

        // Start the CountDownTimer
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows immediately from its constructor; the countdown stays paused
                // until the user presses continue.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown pauses before the share chooser opens, and it only resumes when
                // the user presses continue.
                isPaused = true;
                final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume, then clears both flags before the new timer starts, so its
                // first tick runs instead of cancelling itself.
                if (sharedPref.getBoolean("voz", true)) {
                    final String speakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the countdown timer from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts again from timeRemaining with the same 100 ms step. duration stays 95, so
                // the bar picks up where it stopped, for example 30000 ms left gives 31.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        } else {
                            cancel(); // Cancel the timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakText2 = ejercicioName;
                            ttsManager.initQueue(speakText2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick and
                // cancels itself, and timeRemaining keeps the last value saved.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String speakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakText);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot finish
                // and open MainActivity13 after the user has gone back.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText2 = ejercicio0Name;
                    ttsManager.initQueue(speakText2);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike onFinish this calls finish(), which closes only this screen and leaves
                // the activities below it in place.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause. The flags stop the countdown and the next
                // exercise's name is announced before moving to MainActivity13.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speakText2 = ejercicioName;
                    ttsManager.initQueue(speakText2);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button programmatically replays its full resume path,
            // including the spoken resume prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused and marked for resuming; one the user
        // paused or left stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Built only for its side effect: the constructor creates, wires and shows an
     * exit-confirmation dialog; no instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mCtx) {

            final Dialog dialog1 = new Dialog(mCtx);
            dialog1.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // A touch outside or back dismisses it like the close and continue buttons, leaving
            // the countdown paused.
            dialog1.setCancelable(true);
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog1.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog1.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog1.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as canceled before closing this screen and opening
                    // Clase10ActivityEntreno17, so no later tick can act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();

                }
            });
            dialog1.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks for confirmation through
        // the exit dialog.
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is loaded into the banner.
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        // Both callbacks are empty, so the listener changes nothing about loading or closing.
        mBottomBanner.setAdListener(new AdListener(){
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
        // onCreate always assigns the banner before these lifecycle calls; the null check only
        // guards a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner here is separate from the countdown, which onStop pauses.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed; the TTS manager and any
        // timer are not released here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
