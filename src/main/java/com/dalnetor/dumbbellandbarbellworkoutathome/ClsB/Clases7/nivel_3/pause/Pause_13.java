/*
 * Runs a 70-second rest countdown before the next exercise in a giant-set workout. It shows that
 * exercise's title and looping gif, and links to its detail screen. A CountDownTimer ticks every
 * 100 ms, updating a seconds label and a progress bar. When it finishes, it optionally whistles
 * and speaks the exercise name, then opens MainActivity13 and finishes this task's affinity stack.
 * Pausing only raises shared flags that make the running timer cancel itself on its next tick;
 * resuming builds a fresh timer from the last remaining time it saw. onStop and onStart reuse that
 * same pause/resume path when the screen leaves and regains visibility.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both count as
     * on when never stored.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it sets the timer's starting millis and also scales the progress bar
     * on every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked by every tick: once true, the next tick (within about 100 ms) cancels the timer, so
     * setting it is how every button pauses.
     */
    private boolean isPaused = false;
    /**
     * Also stops ticks like isPaused, but marks that the screen is being left; onStop skips its
     * auto-pause when either flag is already set.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the resume handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes automatically;
     * a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    //----------------------------------------------------------------------------------------------
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    //----------------------------------------------------------------------------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id never written, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemID, boolean isSubscribed) {
        // commit() writes synchronously; its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(itemID, isSubscribed).commit();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //----------------------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.barra_m6_4);
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";

        //----------------------------------------------------------------------------------------------
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //----------------------------------------------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view; if the read fails
        // the gif stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //----------------------------------------------------------------------------------------------
        ImageView ejer = findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //----------------------------------------------------------------------------------------------
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);
        //----------------------------------------------------------------------------------------------
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen pauses the countdown; because isPaused is already true
            // when onStop runs, returning does not auto-resume and the user must press continue.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_13.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                Pause_13.this.startActivity(myIntent);
            }
        });

        //<editor-fold desc="Admob">
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the biyearly
        // and yearly checks run only inside that branch, hiding it again. When it is false the ad
        // loads whatever the other flags hold.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isbiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isbiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isyearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }//</editor-fold>

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "70" parses to 70 seconds, giving 70000 ms at the multiplication below, well within int
        // range.
        String duracion = "70";
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so as progress falls it empties from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The giant-set info dialog pauses the countdown; closing it does not resume, so
                // continue must be pressed.
                new DialogInfoGiantSet(Pause_13.this);
            }
        });
        // Ticks every 100 ms. The label truncates to whole seconds, e.g. 69999 ms shows 69.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int progress_l = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress_l);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here leaves timeRemaining at the last running value, which resume
                    // picks up.
                    cancel();
                }
            }

            // Whistle and voice are queued before navigation. finishAffinity closes this activity
            // and those below it in the task that share its affinity, so back from MainActivity13
            // won't return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_13.this, MainActivity13.class);
                Pause_13.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                Pause_13.this.finishAffinity();
            }
        }.start();
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; dismissing the dialog leaves the
                // countdown paused.
                new Pause_13.DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after returning from the
                // chooser.
                isPaused = true;
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                Pause_13.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            // Resume: clears both flags and starts a new timer for timeRemaining. For example,
            // paused at 42300 ms, the new timer starts at 42300 and its first tick shows 42 s and
            // progress 60, still scaled to the full 70 s.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining_l = timeRemaining;
                // The old timer may still be scheduled if no tick has run since the pause;
                // cancelling it first keeps two timers from ticking and both firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same helper class as the import, written out in full; its tick and finish bodies
                // repeat the first timer's.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining_l, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress_l = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress_l);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_13.this, MainActivity13.class);
                        Pause_13.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        Pause_13.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Only raises the flag; the running timer cancels itself on its next tick and
            // timeRemaining keeps its last value.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView buttonIzquierdo = findViewById(R.id.left);
        // Going back stops this countdown through both flags, speaks the previous exercise and
        // opens MainActivity12. Plain finish() closes only this screen, unlike the timer's
        // finishAffinity.
        buttonIzquierdo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent myIntent = new Intent(Pause_13.this, MainActivity12.class);
                Pause_13.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDerecho = findViewById(R.id.right);
        // Skips the rest of the pause: the flags stop this timer and MainActivity13 opens at once
        // without whistle or progress reset.
        buttonDerecho.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent myIntent = new Intent(Pause_13.this, MainActivity13.class);
                Pause_13.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; the countdown stays paused
            // until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                // Exit sets isCanceled so any pending tick stops the timer, finishes this screen
                // and opens Clase7ActivityNivel_3.
                public void onClick(View v) {
                    isCanceled = true;
                    Pause_13.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every start even if the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so it also speaks the resume cue when
            // voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and flagged for auto-resume; it
        // is cancelled directly rather than waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //----------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; loading happens only from onCreate's
        // non-subscribed branch.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner lifecycle is forwarded even when it was hidden for subscribers, because the
        // field is set in onCreate either way.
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
//----------------------------------------------------------------------------------------------
}
