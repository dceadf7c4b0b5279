/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and
 * animated GIF, updates a text view and a reversed progress bar every 100 ms, and opens
 * MainActivity19 when time runs out. The buttons can pause, resume, skip back or forward, open
 * details, share, or bring up an exit dialog. All of them steer the countdown through the isPaused
 * and isCanceled flags, which every timer checks on each tick. Resuming builds a new timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to continue a countdown that leaving the
 * screen interrupted.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds, set to 60 in onCreate; it gives the timer length and scales
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and skip actions and by onStop; a running timer
     * cancels itself on the first tick that sees it true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen, so onStop knows not to arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; continuar starts its new timer
     * from this value, and it is 0 before the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription booleans read below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String Key) {
        SharedPreferences pref = getPreferenceObject();
        // An absent key reads as false, so a user with no stored subscription gets the banner ad.
        return pref.getBoolean(Key, false);
    }
    public void saveSubscribeItemValueToPref(String Key, boolean Value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes to storage synchronously before returning.
        editor.putBoolean(Key, Value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // ejercicio0Name is spoken when skipping back; ejercicioName is the title and is spoken at
        // finish or when skipping forward.
        ejercicio0Name = getResources().getString(R.string.barra_m9_4);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the screen carries on with
        // an empty GIF view.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {}

        ImageView ejer = findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_16);
        // Effectively final copies that the info listener captures and sends as extras to
        // DetailActCls.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping here does not resume on return: onStop arms resumeOnStart only when the
                // countdown was still running, so the user must tap continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_19.this, DetailActCls.class);
                i.putExtra("titulo", finalTitulo);
                i.putExtra("desc", finalDesc);
                i.putExtra("gif", finalGif);
                i.putExtra("video", finalVideo);
                startActivity(i);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides whether the banner is hidden; the nested checks just
        // repeat the hide. When it is false, the ad is requested.
        if(getSubscribeItemValueFromPref (SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref (SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref (SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // setup bottom banner
            setUpBottomBanner();
        }
        TextView textPausa=findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed literal parsed to an int, so duration is always 60 here.
        String retrievedDuration = "60";
        duration = Integer.parseInt(retrievedDuration);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, computed in int and widened to long.
        long millisInFuture = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Like the other pause actions, this only sets the flag; the timer stops on its
                // next tick.
                isPaused = true;
                new DialogInfoClase16(Pause_19.this);
            }
        });
        // Ticks every 100 ms; a set flag is seen at most one tick later, and the timer then
        // cancels itself, leaving timeRemaining at the last unpaused value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 59950 ms shows "59".
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);
                    // Remaining time as a share of the duration on a 0 to 100 scale; for example,
                    // 45000 / (60 * 10) = 75, and the start value 60000 / 600 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Whistle and voice are on unless those settings are stored as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task, so back from the
                // exercise screen does not come here.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is shown; dismissing the dialog
                // leaves it paused.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through a chooser; the countdown stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Starts a new timer for the remaining time. Any earlier timer is cancelled
                // first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Tapping continuar while the countdown runs cancels the current timer and
                // restarts it from the last tick, so two timers never tick at once.
                long millisInFutureResume = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFutureResume, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String text = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(text);
                            // Same 0 to 100 scaling as the first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same exit as the first timer: the next exercise opens and this task's
                        // activities close.
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only raises the flag and announces the pause; the countdown stops within 100 ms,
                // on the next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the running timer and keeps onStop from arming a resume
                // for a screen that is being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                    Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // Unlike onFinish, only this activity is finished.
                    finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity19, with the
                // same announcement as the normal finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                    Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });
    }

    /**
     * Constructing one builds and shows the exit dialog; no instance is kept. Close and continue
     * only dismiss it, so the countdown stays paused until continuar is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context  context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also just dismisses the dialog.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so onStop does not arm a resume for a routine being
                    // abandoned.
                    isCanceled = true;
                    Pause_19.this.finish();
                    Intent intent1 = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(intent1);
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

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which also speaks the resume phrase when voice is on
            // and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one already paused or canceled
        // stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // as the close button does.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with the test device identifier; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards activity lifecycle to the AdView even when it was hidden by a subscription.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses ad activity while this screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the AdView when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
