/*
 * Runs a 90-second countdown screen shown before one barbell exercise: it shows the exercise title
 * and an animated GIF, draws the remaining seconds and a progress bar, and on reaching zero moves
 * on to MainActivity9. Every countdown tick checks the shared isPaused and isCanceled flags, and
 * the timer cancels itself when either is set. Resuming builds a new timer from timeRemaining, the
 * last value a running tick stored. onStop and onStart use resumeOnStart to pause and then restart
 * the count across the screen becoming hidden. Whistle and speech depend on the "pito" and "voz"
 * flags in the default preferences, while subscription flags come from the private "MyPrfDB" file
 * and decide whether a banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Every onTick reads both flags, and either one being true makes the timer cancel itself on
     * its next tick, about 100 ms later. isPaused is set by the pause, info, detail, share and
     * close actions; isCanceled marks leaving the screen through navigation or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the remaining milliseconds stored by the last tick that ran unpaused; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically and
     * leaves a user-paused countdown paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Filled in onCreate from string resources: ejercicioName is spoken when this countdown ends
     * or the right arrow is used, and ejercicio0Name is spoken for the left arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Named file (mode 0, private) holding subscription booleans, separate from the default
     * preferences that hold the sound and voice flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Creates a new editor from the same private file on each call, so each save uses its own
     * editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor;
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        editor = pref.edit();

        return editor;
    }

    /**
     * Reads a subscription flag and returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes to disk synchronously before returning, so a read that follows sees the
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait before inflating, so the layout is only ever built in one orientation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicio0Name = getResources().getString(R.string.man_m7_4);
        ejercicioName = getResources().getString(R.string.barra_m7_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_9);
        ejercicioGif = "barra_m7_9.gif";
        ejercicioVideo = "CpQdOYwppbw";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the GIF from assets as raw bytes for GifImageView; on an IOException the view is
        // left without an animation and the screen carries on.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ej = findViewById(R.id.ejer9);
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_08);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detail = findViewById(R.id.info);
        // Stops the animation and sets isPaused before opening the detail screen, so the countdown
        // halts on its next tick while the title, description, GIF asset name and video id are
        // passed as extras.
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(Pause_9.this, DetailActCls.class);
                detail.putExtra("titulo",titulo);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);

            }
        });
        //implementacion a banner anuncios en google admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; only when it is false is an ad
        // requested through setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; both the timer length and the progress formula below
        // depend on it.
        duration = Integer.parseInt("90");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Seconds to milliseconds in int arithmetic: 90 * 1000 = 90 000.
        long milliseconds = duration * 1000;
        ImageView f = findViewById(R.id.buttonInfoClases);
        f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_9.this);
            }
        });
        // Ticks every 100 ms; the text shows whole seconds by integer division, so 61 234 ms
        // displays "61".
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to a percentage: 90 000 / 90 / 10 = 100 at the start and
                    // 45 000 / 90 / 10 = 50 halfway.
                    int progress = (int) (millisUntilFinished / duration / 10);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer here, leaving timeRemaining at
                    // the last unpaused value for a later resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Each sound cue is gated by its own preference flag, which defaults to on when
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = "";
                    ejercicio0Name = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicio0Name);
                }
                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from the next screen does not return here.
                finishAffinity();
            }

        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown; it stays paused after the
                // dialog is dismissed until continue is tapped.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView  buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text share of the store link through the system
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resume path: speaks the resume phrase if voice is on, restarts the GIF, clears
                // both flags and replaces the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String text;
                    Resources res = Pause_9.this.getResources();
                    text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels the previous timer first, so two timers never tick at once and write
                    // to the same views.
                    countDownTimer.cancel();
                }
                // Starts from the stored remainder; pausing at 61 234 ms gives a new 61 234 ms
                // timer, and progress still divides by the full duration, so it resumes at 68.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / duration / 10);
                            progressBar.setProgress(progress);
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
                            String ejercicio0Name = Pause_9.this.ejercicioName;
                            ttsManager.initQueue(ejercicio0Name);
                        }
                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(siguiente);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag and speaks; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text;
                    Resources res = Pause_9.this.getResources();
                    text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }});
        ImageView leftImageView = findViewById(R.id.left);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer before switching to MainActivity8; finish()
                // alone leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String  ejercicio0Name = Pause_9.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent prev = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(prev);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView rightImageView = findViewById(R.id.right);
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to MainActivity9, the same
                // target onFinish uses.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent next = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(next);
                overridePendingTransition(0,0);
                finish();
            }
        });
        }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start; when onStop had stopped a running count, clicking
        // continue programmatically resumes it from timeRemaining, with the spoken resume cue if
        // voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is paused here and marked for resume; one the user
        // paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of closing the screen.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void setUpBottomBanner() {
        // load the ad and register a listener for its events
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards the activity's resume, pause and destroy to the AdView, guarded in case the
        // banner view was not found.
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
    //cuadro de dialogo
    private class DialogCerrarRutina {
        /**
         * Builds a title-less dialog with a transparent background from the given context and
         * shows it at the end of construction; creating the object is all callers do.
         */
        private DialogCerrarRutina(Context myIntent) {
            final Dialog dialog = new Dialog(myIntent);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Marks the screen cancelled, closes it and opens Clase8ActivityEntreno4.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                }
            });
            // Both the close icon and continue button only dismiss, so the countdown stays paused
            // until continue on the main screen is tapped.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
