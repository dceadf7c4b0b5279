/*
 * Runs a ten-second countdown before the next workout step, showing the upcoming exercise's name,
 * its looping GIF and controls, then opening MainActivity14 when time runs out. A CountDownTimer
 * drives the on-screen seconds and a progress bar. The shared isPaused and isCanceled flags let
 * the buttons, the back key and onStop halt it, because a tick that sees either flag cancels the
 * timer instead of updating. Resuming starts a fresh timer from timeRemaining, the last value a
 * tick recorded, and onStop and onStart use resumeOnStart to do the same after the screen comes
 * back. Whistle and spoken cues follow the "pito" and "voz" default preferences. The banner is
 * loaded, and the interstitial shown on exit, only when the monthly flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity{

    /**
     * ejercicioName is the upcoming exercise, spoken when the countdown ends or on a right tap;
     * ejercicio0Name is spoken only when the left button returns to the previous exercise.
     */
    String ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioName, ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; resumed timers still divide by it so the
     * progress scale stays the same.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, kept so a resumed timer continues from
     * where the previous one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so onStart resumes automatically only
     * if the user had not paused it.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, so MyPrfDB is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An item never stored reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and returns its result, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Strings are resolved once here; the listeners and timers below read these fields, not
        // the resources.
        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Asset file name, opened below and also passed to the detail screen.
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        /* ejercicio nombre */

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /* gif animation */

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory and handed to the view as bytes; if the asset cannot
        // be opened, the IOException is dropped and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        /* estado de los puntos */

        ImageView ejer14 = findViewById(R.id.ejer14);
        // Sets this step's indicator (ejer14) to the exercise icon and tints it with colorRojo via
        // SRC_IN, so only the icon's opaque pixels take the colour.
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /* FOTO DE FONDO */

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        /* DETALLES DEL EJERCICIO  - Ir a la vista de detalle */

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info = findViewById(R.id.info);

        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it stays paused on return,
                // because isPaused is set and onStop sees the timer as already halted.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly item is stored as true; every other case loads a
        // banner ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);


            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {

                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }else
        {

            setUpBottomBanner();

        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Whistle and voice switches come from the default preferences, a different store from the
        // MyPrfDB file that holds subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String user_timer = "10";
        duration = Integer.parseInt(user_timer);

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);
        // 10 seconds times 1000 gives 10000 ms for the first timer.
        long millisInFuture = duration * 1000;

        /* INFO BUTTON */

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses; nothing here restarts the timer, so the user
                // resumes with the continue button.
                new DialogInfoGiantSet(Pause_14.this);
            }
        });

        // Ticks every 100 ms so the bar moves smoothly while the text shows whole seconds.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never cancels the timer directly; the next tick sees the flag and
                // cancels it, leaving the text, bar and timeRemaining at their last values.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0–100: with duration
                    // 10, 7300 ms gives 7300/100 = 73, and the text shows 7300/1000 = 7.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Reached only if no tick cancelled the timer first, so pausing or leaving via left,
            // right or exit prevents the whistle, the speech and the jump to MainActivity14.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voz2 = ejercicioName;
                    ttsManager.initQueue(voz2);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from MainActivity14 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the object is not used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other overlays; it resumes only through
                // the continue button.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pressing continue while already running cancels the running timer and restarts
                // from the last recorded timeRemaining, so the countdown may step back by up to
                // one tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Copied before the new timer starts, since its ticks overwrite timeRemaining.
                long remainingTime = timeRemaining;
                // Resuming builds a new timer from timeRemaining. The earlier timer is cancelled
                // first, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the time left,
                // e.g. 4300 ms shows 4 and bar 43.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the original duration, so a resumed bar keeps the
                            // 0–100 scale of the full ten seconds.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz2 = ejercicioName;
                            ttsManager.initQueue(voz2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops the GIF and sets isPaused; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any running tick cancel the timer before its onFinish
                // can open MainActivity14.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, is used here, so only this screen is removed from
                // the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the countdown; the name is spoken here because onFinish, which
                // would normally speak it, never runs.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* INTERSTITIAL ADS */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is preloaded here so it can be shown immediately when the user exits
        // through the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // After each close a new ad is requested, so a later show has one loading.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the resume phrase is spoken
            // and a new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for automatic resume; a
        // user pause or a cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog and pauses instead of leaving the screen, since
        // super is not called.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * The banner's pause, resume and destroy follow the activity lifecycle; the null checks guard
     * calls made before onCreate has assigned the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Built and shown entirely in the constructor; it uses a transparent window and no
            // title so only the custom layout is visible.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class list is opened and this screen is then finished.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));

                    // The interstitial is shown only when the monthly item is false; a true
                    // monthly value skips it.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }else
                    {
                        mInterstitialAd.show();
                    }

                    // isCanceled ensures no remaining tick can carry on to onFinish while this
                    // screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing does not resume the countdown; the user must press the screen's continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }



    }



}
