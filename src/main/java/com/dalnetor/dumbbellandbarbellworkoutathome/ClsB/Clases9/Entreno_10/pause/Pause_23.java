/*
 * Shows a 60-second rest countdown before an exercise, then opens MainActivity23 when time runs
 * out. A CountDownTimer ticking every 100 ms updates the seconds text and progress bar and records
 * timeRemaining. The shared isPaused and isCanceled flags make the running timer cancel itself on
 * its next tick. The continue button starts a fresh timer from timeRemaining. onStop pauses a
 * running countdown and arms resumeOnStart, so that onStart resumes it by clicking continue.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, set to 60 in onCreate; both timers divide by duration*10 to turn
     * remaining milliseconds into a progress value.
     */
    private int duration;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default preferences holding the "pito" and "voz" switches, both read with true as fallback;
     * this is a different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts or leaves the countdown; a running timer sees it on its
     * next tick and cancels itself. Only the continue button clears it.
     */
    private boolean isPaused=false;
    /**
     * Set when the user leaves by the back/forward arrows or the exit dialog; like isPaused it
     * stops the timer, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Preference file holding the subscription flags; mode 0 is private access.
     */
    public final static String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_25);
        ejercicioName = getResources().getString(R.string.man_m3_25);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_25);
        ejercicioGif = "man_m3_25.gif";
        ejercicioVideo = "J9K7aiY9dY0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView= findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view; if it cannot be opened the exception
        // is swallowed and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ImageView image21 = findViewById(R.id.ejer23);
        image21.setImageResource(R.drawable.ic_ejercicios);
        image21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image26 = findViewById(R.id.image);
        image26.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout fondoInfo= findViewById(R.id.info);
        // Opens the detail screen with title, description, GIF asset name and video key, pausing
        // first. onStop then finds isPaused already set, so no resume is armed and the countdown
        // stays paused on return until continue is tapped.
        fondoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true, and setUpBottomBanner runs only
        // when it is false; the nested checks set the same GONE state again.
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60, so the full countdown is 60 s.
        duration= Integer.parseInt("60");
        progressBar= findViewById(R.id.progressBar);
        // Rotated half a turn, so the fill shrinks from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView= findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 60 * 1000 = 60000 is widened to long.
        long millisInFuture = duration*1000;

        //Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before showing the info dialog; resuming needs the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno10(Pause_23.this);
            }
        });

        //Temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Called about every 100 ms with the time still left.
            public void onTick(long millisUntilFinished) {
                // Setting a flag stops the timer: it cancels itself on the next tick, within about
                // 100 ms, without running onFinish.
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100 at the start, 30000
                    // gives 50, and integer division turns 29950 into 49.
                    int secondLeft = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(secondLeft);
                    // Recorded only on unpaused ticks, so after a pause it holds the last time
                    // shown on screen, at most one tick stale.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no flag was set before time ran out: whistle and spoken exercise name
            // as the preferences allow, then MainActivity23 opens without a transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicioName;
                    ttsManager.initQueue(stringToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from the next screen does not return here.
                finishAffinity();
            }

        }.start();

        //cerrar
        ImageView close = findViewById(R.id.buttonClose);
        // Pauses and asks for confirmation; if the dialog is dismissed, the countdown stays paused
        // until continue is tapped.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //share
        ImageView shareIcon= findViewById(R.id.buttonShare);
        // Pauses the countdown and shares a plain-text store link through the system chooser.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes after any pause: announces it when voice is on, restarts the animation, clears
        // both flags and starts a new timer from timeRemaining. onStart also triggers this through
        // performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringToSpeak);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled= false;

                // Example: paused with 42350 ms left, the new timer runs 42350 ms and its first
                // tick sets the bar to 42350 / 600 = 70.
                long millisInFuture = timeRemaining;

                // With the flags already cleared, an old timer still running would keep ticking
                // beside the new one, and each would open MainActivity23 when it finished.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, writing to the same views and to
                // timeRemaining.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished2) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished2 / 1000));
                            int secondLeft2 = (int) (millisUntilFinished2 /(duration*10));
                            progressBar.setProgress(secondLeft2);
                            timeRemaining = millisUntilFinished2;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String stringToSpeak = ejercicioName;
                            ttsManager.initQueue(stringToSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag; the timer stops itself on its next tick, and timeRemaining keeps the
        // value last shown.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringToSpeak);
                }
            }
        });

        //Anterior
        ImageView backward = findViewById(R.id.left);
        // Opens the previous exercise screen, MainActivity22, announcing ejercicio0Name; both
        // flags stop the timer and keep onStop from arming a resume.
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicio0Name;
                    ttsManager.initQueue(stringToSpeak);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, finish closes only this activity.
                finish();
            }
        });

        //Siguiente
        ImageView forward = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity23 at once, announcing the exercise
        // name.
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String stringToSpeak = ejercicioName;
                    ttsManager.initQueue(stringToSpeak);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF on every start; if onStop interrupted a running countdown, resumes it
     * through the continue button, which also speaks the resume phrase when voice is on.
     */
    @Override
    protected void onStart() {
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
        // Only a countdown still running is paused here. One the user already paused or left stays
        // as it is, so returning from the detail screen or share chooser does not resume
        // automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back key does not leave directly; it pauses and shows the same confirmation dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds a banner request with DEVICE_ID registered as a test device and loads it; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request a banner ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set the ad listener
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
     * Device id passed as a test device to every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Forwards the lifecycle to the banner; the view exists even when hidden, so these calls also
     * run for subscribers.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume Banner Ad services
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Banner Ad services
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disable Banner Ad services
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirmation dialog used by the close button and the back key; the constructor builds and
     * shows it at once, so creating an instance is all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            //objeto
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it just as the close icon and
            // keep-going button do, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView salir = dialog.findViewById(R.id.buttonCerrar);
            Button b1 = dialog.findViewById(R.id.buttonSalir);
            Button b2 = dialog.findViewById(R.id.buttonContinuar);
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit: marks the screen cancelled, finishes it and opens Clase9ActivityEntreno10.
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isCanceled set, onStop, which runs as this activity goes away, does not
                    // arm a resume.
                    isCanceled= true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
                }
            });
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // aquí se mostrará el cuadro de diálogo
            dialog.show();

        }
    }
}
