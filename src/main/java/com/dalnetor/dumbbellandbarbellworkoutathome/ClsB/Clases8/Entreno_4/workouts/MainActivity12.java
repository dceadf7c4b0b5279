/*
 * Runs one timed exercise screen. It loads a GIF from the app assets and counts down 35 seconds
 * with a seconds label and a progress bar. When time runs out, or the user skips forward, it
 * starts Pause_13; skipping back starts Pause_12. The pause, continue, info, share, close and back
 * controls all share the isPaused and isCanceled flags, which each timer tick checks so the
 * running timer can cancel itself. Continue builds a new timer from the stored timeRemaining, and
 * onStop/onStart halt and later resume a countdown that was running. A bottom ad banner loads only
 * when no subscription flag is set in the "MyPrfDB" preferences, and voice prompts and the whistle
 * follow the "voz" and "pito" flags in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 35 in onCreate. It gives the timer's starting
     * milliseconds and the divisor that scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read by both timers' onTick. Once this or isCanceled is true, the next tick (at most about
     * 100 ms later) cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, which is where continue restarts from. It stays 0
     * until the first tick of the initial timer runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart after it
     * resumes once.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) flags. A missing key
     * counts as true for both.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    //init shared preferene object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0); // 0 - for private mode
    }
    //init shared preferene editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0); // 0 - for private mode
        return pref.edit();
    }
    //saved subscription values
    public boolean getSubscribeItemValueFromPref( String itemName) {
        // A key that was never saved reads as false, so the user counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }
    //save or update subscription item values
    public void saveSubscribeItemValueToPref( String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        editor.commit();
    }
    private AdView mBottomBanner;
    /**
     * Same file name as the literal used by getPreferenceObject and getPreferenceEditObject.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the rotation recreate, which would run onCreate again and
        // start a fresh 35-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m7_9);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m7_9);
        ejercicioGif= "barra_m7_9.gif";
        ejercicioVideo = "CpQdOYwppbw";
        ejercicioNext = getResources().getString(R.string.barra_m7_5);
        // Final copies so the anonymous info click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView clipartoImage = (ImageView) findViewById(R.id.image);
        clipartoImage.setImageResource(R.drawable.clases_b_08);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. An IOException is swallowed, so the view
            // stays empty and the rest of onCreate still runs.
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejercicio = (ImageView) findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Linear = findViewById(R.id.info);
        Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown halts while the detail screen is open. Because isPaused is already
                // true, onStop will not set resumeOnStart, so the user has to press continue on
                // return.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity12.this.startActivity(intent);
            }
        });

        // Get the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Set the duration in seconds
        String datomin = "35";
        // With "35", timeInMilliseconds below becomes 35000 and the progress divisor becomes 350.
        duration = Integer.parseInt(datomin);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer halts while the info dialog is up; the constructed object is not kept.
                DialogInfoWeider dialogInfoWeider =new DialogInfoWeider(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Hide the banner for any active subscription
        if (getSubscribeItemValueFromPref( SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref( SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref( SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the stored time. The old timer is cancelled first so two timers
                // never tick and write timeRemaining at once.
                long timeRemains = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemains, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Check if the countdown is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer if paused or canceled
                            return;
                        }
                        // Update the progress and timer text
                        textView.setText("" + millisUntilFinished / 1000);
                        // Integer division gives the percent of time left. For example, 35000 /
                        // (35*10) = 100 at the start and 17500 / 350 = 50 halfway.
                        int progress= (int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(progress);
                        // Store the remaining time
                        timeRemaining = millisUntilFinished;
                    }
                    public void onFinish() {
                        // Call the function when the countdown finishes
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String nombres = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but click handlers run only after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(nombres);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nombres = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombres);
                }
                // The flag is set after the prompt is queued; the timer stops on its next tick.
                isPaused = true; // Set the flag to true when paused
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Set the flag to true when paused
                // Both flags stop the timer before leaving. finish removes this screen from the
                // back stack, and the prompt names the current exercise.
                isCanceled = true; // Set the flag to true when canceled
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre1 = getResources().getString(R.string.pausa);
                    String nombre2 = ejercicioName;
                    ttsManager.initQueue(nombre1+nombre2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(intent);
                // Zero resource ids turn off the enter and exit animations.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true; // Set the flag to true when paused
                // Same as the back control, but it announces the next exercise and goes to
                // Pause_13, which is the same target as a finished countdown.
                isCanceled = true; // Set the flag to true when canceled
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre1 = getResources().getString(R.string.pausa);
                    String nombre2 = ejercicioNext;
                    ttsManager.initQueue(nombre1+nombre2);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The DialogCerrarRutina constructor shows the dialog itself; the pause flag halts
                // the countdown behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true; // Set the flag to true when paused
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares the store listing address built from the app's package name.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Flip the bar so it empties the other way
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity12.this);


        // Computed in int before widening to long: 35 * 1000 = 35000.
        long timeInMilliseconds = duration * 1000; // Calculate the timer duration in milliseconds
        long timeRemain = timeInMilliseconds;
        // The initial countdown starts right away in onCreate and ticks every 100 ms; its tick and
        // finish logic matches the continue handler's timer.
        countDownTimer = new CountDownTimer(timeRemain, 100) {
            public void onTick(long millisUntilFinished) {
                // Check if the countdown is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer if paused or canceled
                    return;
                }
                // Update the progress and timer text
                textView.setText(""+millisUntilFinished / 1000);
                int progress= (int) (millisUntilFinished/(duration*10));
                progressBar.setProgress(progress);
                // Store the remaining time
                timeRemaining = millisUntilFinished;
            }
            public void onFinish() {
                // Call the function when the countdown finishes
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); // Start the GIF animation
        // True only if onStop interrupted a running countdown. performClick reuses the continue
        // handler, which restarts the GIF, rebuilds the timer from timeRemaining and speaks the
        // resume prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or cancelled stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Stop the GIF animation
    }

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog but leaves isPaused true.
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
                    // Marks the countdown cancelled before leaving for Clase8ActivityEntreno4 and
                    // finishing this screen.
                    isCanceled = true; // Set the flag to true when canceled
                    Intent main = new Intent(getApplicationContext(), Clase8ActivityEntreno4.class);
                    startActivity(main);
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not clear isPaused, so the countdown stays halted until the
                    // screen's continue control is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    @Override
    public void onBackPressed() {
        // Create and show your dialog here
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // super.onBackPressed is not called, so back opens the close dialog instead of finishing
        // the activity.
        gifImageView.stopAnimation();
        isPaused = true; // Set the flag to true when paused
    }

    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Played only when the "pito" preference is true or unset.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nombre1 = getResources().getString(R.string.pausa);
            String nombre2 = ejercicioNext;
            // Announces the next exercise before moving on, as the forward control does.
            ttsManager.initQueue(nombre1+nombre2);
        }
        // Start the new activity
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        MainActivity12.this.startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener changes nothing.
        mBottomBanner.setAdListener(new  AdListener() {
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
        // The banner follows the activity's pause, resume and destroy even when hidden, since it
        // is still assigned in onCreate.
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

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
