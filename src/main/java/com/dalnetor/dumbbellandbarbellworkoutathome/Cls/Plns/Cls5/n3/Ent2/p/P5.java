/*
 * An Android activity that runs one timed exercise step of a workout. It shows the exercise's GIF
 * from assets, counts down 40 seconds as text and a progress bar, then opens M5, the next step's
 * activity. The isPaused and isCanceled flags are shared by the click handlers, the lifecycle
 * callbacks and the timer. A running timer cancels itself on its next tick once either flag is
 * set, and timeRemaining, saved on each tick, lets "continuar" start a fresh timer from where the
 * old one stopped. Subscription flags stored in PREF_FILE decide whether the bottom banner ad is
 * loaded or hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set once in onCreate. ejercicio0Name is spoken when moving back to M4, and ejercicioName is
     * spoken when moving on to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also scales the progress bar, so both timers divide by
     * duration * 10.
     */
    private int duration;
    // Preference
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * The default shared preferences, separate from PREF_FILE. It is read for the "pito" (whistle)
     * and "voz" (voice) toggles, which both default to true.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled. It stays 0 until the first such
     * tick, and "continuar" starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart, which
     * then resumes that countdown.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on every call, so each save goes through its own editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user counts as not subscribed until a flag has been saved
     * as true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread before it returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    /**
     * Builds the screen, wires every button and starts the countdown straight away, so the timer
     * runs as soon as the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the activity to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

         // Opening the info dialog pauses the step. The timer cancels itself on its next tick and
         // stays stopped until "continuar" is pressed.
         findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            gifImageView.stopAnimation();

isPaused = true;

             new DialogInfoClases5Nivel3Entreno2(P5.this);

        }
            });

        // ejercicio0Name is loaded from a different string resource than ejercicioName.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // Only passed on to DetailActCls as the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view. On an IOException the view stays
        // empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);// Info
        // These final locals copy the field values as they are now, and the info click handler
        // sends these copies as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detail = new Intent(P5.this, DetailActCls.class);
                detail.putExtra("titulo", titulo);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);

            }
        });

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and no ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Initialize variables
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, so millisInFuture below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        // TTS must be initialised before any initQueue call below can speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Timer
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by having the timer cancel itself here, not by a direct cancel
                // from the handlers, so timeRemaining keeps the value from the last running tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 39999 ms shows as 39 and the last
                    // second shows as 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // For example, 30000 ms / (40 * 10) = 75, the percentage of the 40 s still
                    // left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both cues are skipped if the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent comenzar = new Intent(P5.this, M5.class);
                startActivity(comenzar);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task. The left
                // and right buttons use finish() instead.
                P5.this.finishAffinity();
            }
        }.start();

        // Close clases
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            // Opening the close dialog also pauses the countdown. Dismissing the dialog does not
            // resume it.
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share clases
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text share sent through the system chooser. Sharing pauses the step like
                // the other side screens.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue before restarting, if voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags must be cleared before the new timer starts, because its onTick
                // checks them and would cancel it at once. Clearing isCanceled also undoes the
                // left/right buttons and "salir".
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer and restarts from the value saved by its last tick. The
                // cancelled timer is not reused.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Still scaled by the full duration, so the bar carries on from where
                            // it stopped. For example, 18000 ms left gives 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent comenzar = new Intent(P5.this, M5.class);
                        startActivity(comenzar);
                        overridePendingTransition(0, 0);
                        P5.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer stops on its next tick, and that tick's time is
                // lost because timeRemaining keeps the previous value.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Anterior
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well stops the timer and keeps onStop from arming
                // resumeOnStart while this activity is being replaced.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent comenzar = new Intent(P5.this, M4.class);
                startActivity(comenzar);
                overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

        // Siguiente
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            // Skips the rest of the countdown. It speaks and opens the same M5 step as onFinish,
            // but only this activity is finished.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent comenzar = new Intent(P5.this, M5.class);
                startActivity(comenzar);
                overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

    }


    /**
     * The GIF restarts on every return, even when the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Also runs when returning from another activity, which restarts the GIF stopped by the
        // click handlers. A countdown paused by onStop resumes here; one the user paused does not.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the "continuar" handler, so the resume voice cue also plays here
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }

    }

    /**
     * Stopping the GIF and the timer here keeps them from running while the activity is not
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
        // Only a countdown that is actually running is marked for resume. A countdown the user
        // paused stays paused after a return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick, so timeRemaining holds the
            // last tick before the stop.
            countDownTimer.cancel();
        }

    }


    /**
     * super is never called, so the back button only opens the close dialog and pauses the step,
     * and never leaves directly.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds and shows the close dialog. No reference to the instance is kept, so
     * it lives only as the visible dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // With setCancelable(true), the back key or a tap outside also dismisses the dialog,
            // and the step stays paused either way.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving ends the routine by closing this step and opening C5N3E2. isCanceled is set
            // first so that onStop does not arm a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                }
            });

            // Only closes the dialog. The countdown resumes only when the screen's own "continuar"
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    // Banner
    private void setUpBottomBanner() {

        // Builds an ad request that marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading or closing an ad does not change the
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these forwards also run
        // for subscribers.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the ad view along with the activity, and onResume resumes it.
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the ad view releases it when the activity ends.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
