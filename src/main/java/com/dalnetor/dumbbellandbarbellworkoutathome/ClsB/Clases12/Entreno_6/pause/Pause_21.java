/*
 * Runs a 60-second rest countdown between workout exercises. It shows the next exercise's name and
 * its animated GIF, read from assets, then counts down with a seconds label and a rotated progress
 * bar. When the count ends it whistles or speaks according to preferences and opens the next
 * exercise screen. Pausing is shared through the isPaused and isCanceled flags: each timer tick
 * checks them and cancels its own timer when either is set, and "continuar" builds a new timer
 * from timeRemaining. onStop and onStart use resumeOnStart to pause and later resume a running
 * countdown, while the subscription flags in PREF_FILE decide whether the ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Named preference file that holds only the subscription booleans; the "pito" and "voz" sound
     * settings are read from the default shared preferences instead (see sharedPref).
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that interrupts the rest; the timer does not stop at once but cancels
     * itself on its next tick, at most about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the arrows or the exit dialog, and cleared only by
     * "continuar".
     */
    private boolean isCanceled = false;
    /**
     * Spoken when the left arrow is pressed; it is loaded from the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Last millisUntilFinished seen by a tick that ran with neither flag set; it stays 0 until
     * such a tick happens, and "continuar" restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes a countdown the
     * system interrupted but leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored value counts as unsubscribed and gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes to disk synchronously and blocks until the write finishes.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Datos del ejercicio
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "nh_IOBlX3cA";

        // Titulo del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before playback; an IOException is swallowed, so the
        // screen works without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView img = findViewById(R.id.ejer21);
        img.setImageResource(R.drawable.ic_ejercicios);
        img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                //based on item add info to intent
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //handle subscription of Monthly item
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

        // El texto 'preparate'
        TextView textPausa = findViewById(R.id.textPausa);
        int ID12 = R.string.preparate;
        textPausa.setText(ID12);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the tick handlers also use it as the progress divisor.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it drains in the reversed direction as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager must be initialised before any initQueue call in the handlers below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Widened to long before multiplying, so the count runs from 60 × 1000 = 60000 ms.
        long dur = duration;
        dur = dur*1000;

        // Informacion de como hacerlo
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor; setting isPaused stops the
                // countdown on the next tick while the info is open.
                DialogInfoClase9Entreno13 dialogInfoClase9Entreno13 = new DialogInfoClase9Entreno13(Pause_21.this);
            }
        });

        // El contador timer
        countDownTimer = new CountDownTimer(dur, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // El contador de tiempo
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));

                    // Progreso proporcional al tiempo restante
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //guardar el ultimo tiempo para continuar desde donde se habia quedado
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once cancelled this timer never fires onFinish; only a new timer from
                    // "continuar" can finish the rest.
                    cancel();
                }
            }

            public void onFinish() {
                // Both settings default to true when unset, so the whistle and the spoken exercise
                // name play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameActual = ejercicioName;
                    ttsManager.initQueue(ejercicioNameActual);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                Pause_21.this.startActivity(intent);
                //The animation won't work anymore
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from the next exercise cannot return to this rest screen.
                finishAffinity();
            }

        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; the countdown stays stopped even if the dialog
                // is dismissed, until "continuar" is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clearing both flags is what lets the new timer's ticks run instead of cancelling
                // themselves.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from the saved remainder; the earlier one is cancelled
                // first.
                long dur = timeRemaining;
                // If "continuar" is pressed while the countdown is running, the old timer is still
                // live, and without this cancel both timers would tick and both would open the
                // next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only the remainder, while progress still divides by
                // the full duration, so the bar picks up where it stopped: 30000 ms left resumes
                // at 50.
                countDownTimer = new CountDownTimer(dur, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // El contador de tiempo
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));

                            // Progreso proporcional al tiempo restante
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //guardar el ultimo tiempo para continuar desde donde se habia quedado
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this finish handler follows the "pito" and
                    // "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioNameActual = ejercicioName;
                            ttsManager.initQueue(ejercicioNameActual);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        Pause_21.this.startActivity(intent);
                        //The animation won't work anymore
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        //pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //next to left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick still pending cancel the timer, so its
                // onFinish cannot also open a screen after this navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameActual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNameActual);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                Pause_21.this.startActivity(intent);
                //The animation won't work anymore
                overridePendingTransition(0, 0);
                // Unlike the finish at the end of the countdown, plain finish keeps earlier
                // activities in the back stack.
                finish();
            }
        });

        //next to right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the same screen the timer
                // would open when it ends.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioNameActual = ejercicioName;
                    ttsManager.initQueue(ejercicioNameActual);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                Pause_21.this.startActivity(intent);
                //The animation won't work anymore
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        //gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler, which also speaks the resume phrase when "voz" is on
            // and restarts the countdown from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; the timer is cancelled at
        // once rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //gif
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //cuadro de dialogo para cerrar la rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de dialogo personalizado para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog inside the constructor; the instance itself is not kept
         * anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused true, so the countdown stays stopped after this button or
            // the "continuar" button below.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled makes any pending tick cancel the timer before this
                    // activity finishes and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno6.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // The request is built with the DEVICE_ID constant registered as a test device; the
        // listener callbacks below are empty.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);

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
        // The banner is resumed, paused and destroyed with the activity even when it was hidden
        // for subscribers.
        if (mBottomBanner != null) {
            //Resuming ad
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            //Pause ad
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            //destroy ad
            mBottomBanner.destroy();
        }
    }
}
