/*
 * Runs one timed exercise step: it shows the exercise title and a GIF read from assets, counts
 * down 40 seconds on a label and a progress bar, and when time runs out it plays a whistle and
 * speaks the exercise name (each can be switched off in the default preferences) before opening
 * M3. Most controls stop the countdown only by setting isPaused or isCanceled, which the running
 * timer checks on each tick. The continue button builds a new timer from timeRemaining, and
 * onStop/onStart reuse that path to pause and resume while the screen is in the background.
 * Subscription flags in a separate preference file decide whether a banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the private file holding subscription flags; the "pito" and "voz" settings are read
     * from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Texts and asset names for this exercise, set once in onCreate; ejercicio0Name is spoken only
     * by the left button.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the tick handlers also divide by duration*10 to scale the
     * progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are read by both timers on every tick; setting either one makes the
     * running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart restarts it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // get the sharedPreference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get the editor to edit the values of sharedPreference object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //get the stored values from preference
    public boolean getSubscribeItemValueFromPref(String key){
        // Missing keys read as false, so a subscription counts as inactive until it is saved as
        // true.
        return getPreferenceObject().getBoolean(key, false);
    }

    //stored value in preference file
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear en modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //inflate view
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z05);
        ejercicioName = getResources().getString(R.string.z06);
        ejercicioDesc = getResources().getString(R.string.Desc_z06);
        ejercicioGif = "z06.gif";
        ejercicioVideo = "setxD5B4_Sk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because setBytes takes a byte array; an IOException is
        // swallowed, leaving the view without animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView grupo = findViewById(R.id.image);
        grupo.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous listener capture the values for the intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick. Returning from the detail screen does not
                // resume it, because onStop sees isPaused already true and leaves resumeOnStart
                // false, so the user must press continue.
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is true, whatever the other two flags
        // hold; when it is false an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide the ad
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The parsed literal gives 40 seconds, so durationMillis becomes 40 * 1000 = 40000 ms; the
        // cast to long happens before the multiplication.
        duration = Integer.parseInt("40");  // Obtiene el tiempo de la cuenta (segundos)
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize TTSManager (for TTS)
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert duration to milliseconds
        long durationMillis = (long) duration * 1000;

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM3(P3.this);
            }
        });

        // Create a new countdown timer////// lo que cambias cuando iniciar la clase
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; this check is where a paused or
                // canceled countdown actually ends.
                if (isPaused || isCanceled) {
                    cancel(); // Cancels the timer if it's paused or canceled.
                } else {
                    // Update the timer display and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time against the full duration. With duration 40 the
                    // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on ticks that updated the display, so after a pause it matches
                    // the number shown.
                    timeRemaining = millisUntilFinished;
                }
            }   // Do something when the countdown is finished

            @Override
            public void onFinish() {
                // Play a pito if enabled in preferences
                if (sharedPref.getBoolean("pito", true)) {
                    // "pito" and "voz" both default to true, so the whistle and the speech happen
                    // until the user turns them off.
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Lo que dice en voz alta por cada ejercicio Cuentas
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it with the same affinity
                // in the task, so going back from M3 does not return to this finished countdown.
                finishAffinity();
            }
        }.start();  // Start the countdown

        ImageView close2 = findViewById(R.id.buttonClose);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it; the countdown stays
                // paused until the continue control is pressed.
                new P3.DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //code for sharing the app link/////
        ImageView share2 = findViewById(R.id.buttonShare);
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The exercise is paused first; the chooser then sends the app's store link as
                // plain text.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //code para el boton  pause
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the live timer cancels itself on its next tick, and
                // timeRemaining keeps the last shown value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
            }
        });
        //code para el boton continuar
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be continued; otherwise a timer is already running.
                if (!isPaused) {
                    // Without this guard a second tap would start a timer alongside the one
                    // already running.
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milisRestantes = timeRemaining;
                if (countDownTimer != null) {
                    // isPaused was just cleared, so an old timer that had not yet cancelled itself
                    // would keep ticking. Cancelling it explicitly leaves only the new timer
                    // updating the display.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the saved
                // time. duration stays 40, so progress keeps its scale: resuming at 12000 ms shows
                // 30.
                countDownTimer = new CountDownTimer(milisRestantes, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer if it's paused or canceled
                        } else {
                            // Update the timer display and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }   // Do something when the countdown is finished
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsZeigen = ejercicioName;
                            ttsManager.initQueue(ttsZeigen);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();  // Start the countdown
            }
        });
        //code para el button left///
        ImageView back3 = findViewById(R.id.left);
        back3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so onStop will not mark the countdown for resuming
                // while this activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, not the current exercise's name, before opening M2.
                    String ttsZurueck = ejercicio0Name;
                    ttsManager.initQueue(ttsZurueck);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //onclick para el button derecha///
        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Works like the left button but opens M3 and speaks the current exercise's name;
                // finish closes only this activity, unlike the finishAffinity call when the
                // countdown ends.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsVor = ejercicioName;
                    ttsManager.initQueue(ttsVor);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // Dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * Creating an instance shows the dialog at once; callers do not keep the reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it just as the
            // close button does, and the countdown stays paused.
            dialog.setCancelable(true);
            // Setting dialogview
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so that neither a pending tick nor onStop
                    // restarts anything while finish takes effect; C1ActM3 is then started in its
                    // place.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), C1ActM3.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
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
        // Runs on every start, including the first, so the GIF animates again after onStop stopped
        // it.
        gifImageView.startAnimation();
        // resumeOnStart is false on the first start, so only a return after onStop interrupted a
        // running countdown replays the continue click.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick goes through the continue listener. Its isPaused check passes because
            // onStop set isPaused, and the timer restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted, and its timer is cancelled directly instead of
        // waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it pauses the countdown and opens the leave
        // dialog.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false; the request names DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)  // Test device ID
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so whether the ad loads or closes does not change anything
        // else on the screen.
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
        // The banner is assigned in onCreate whether or not it is hidden, so resume, pause and
        // destroy are forwarded to it in both cases.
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
