/*
 * A countdown screen shown before an exercise: it shows that exercise's name and GIF, counts down
 * 60 seconds as text and a progress bar, then opens MainActivity10. The pause, continue, previous
 * and next controls share isPaused, isCanceled and timeRemaining with the timer's tick callback,
 * which stops the timer once either flag is set and otherwise records the time left for continue
 * to restart from. onStop and onStart use resumeOnStart to halt a running countdown in the
 * background and resume it on return. Subscription flags in a private preference file decide
 * whether ads load or show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * This file holds only the subscription flags; the "pito" and "voz" settings are read from the
     * default shared preferences, a separate store.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * ejercicio0Name is spoken when going back to MainActivity9; ejercicioName is the title and is
     * spoken when moving on to MainActivity10; the last three are sent as extras to DetailActCls
     * by the info area.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by every control that halts or leaves the screen, isCanceled only by
     * previous, next and the exit button; either one makes the next timer tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; it starts at 0 and is the length of the
     * timer that continue starts.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;
    /**
     * The exercise animation; it is stopped whenever the countdown is paused and started again by
     * continue and onStart.
     */
    private com.felipecsl.gifimageview.library.GifImageView GifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {//Cargar información desde el almacenamiento local
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - para acceso privado
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue) {
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//Section: Portrait Mode
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        // The GIF file name is used both as the asset path read below and as the "gif" extra sent
        // to DetailActCls.
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        final TextView tituloEjercicio = findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

// Imagen GIF
        GifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before display; if the asset cannot be read the
        // IOException is caught and the screen shows without animation while the countdown still
        // runs.
        try {
            byte[] ejercicioGifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            GifImageView.setBytes(ejercicioGifBytes);
            GifImageView.startAnimation();
        } catch (IOException e) {
        }

// nEjercicio
        ImageView nEjercicio = findViewById(R.id.ejer10);
        nEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        nEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

// image
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout tutorial = findViewById(R.id.info);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the tutorial pauses the countdown first; since isPaused is already true,
                // onStop will not set resumeOnStart, so continue must be pressed on return.
                GifImageView.stopAnimation();
                isPaused = true;
                Intent detailAct = new Intent(Pause_10.this, DetailActCls.class);
                detailAct.putExtra("titulo", titulo);
                detailAct.putExtra("desc", desc);
                detailAct.putExtra("gif", gif);
                detailAct.putExtra("video", video);
                startActivity(detailAct);
            }
        });
        //===----------------------===Subscribe desde aqui===----------------------===========//
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner ad is requested.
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
        //===----------------------===Subscribe hasta aqui===----------------------===========//
        final TextView nombrePausa = findViewById(R.id.textPausa);
        nombrePausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, giving pauseTime below of 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product 60000 is widened to long on assignment.
        final long pauseTime = duration * 1000;

// informacion y consejos for benefits and tips
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(Pause_10.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within a tenth of a second.
        countDownTimer = new CountDownTimer(pauseTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets a flag, and the next tick
                // (within 100 ms) cancels the timer, so timeRemaining holds the last tick's value
                // for a resume.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress = millis / (duration * 10) = millis / 600: at the start 60000 / 600
                    // = 100, at 30000 ms it is 50, so the bar reads the share of the 60 s left;
                    // the text truncates to whole seconds, e.g. 59950 ms shows 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // On a natural finish the whistle plays and the next exercise name is spoken, each
                // unless turned off; both default to on when the key is absent.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it with the same affinity,
                // so back from MainActivity10 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses; closing or continuing in the dialog
                // only dismisses it, so the timer stays paused until continue is pressed.
                new DialogCerrarRutina(Pause_10.this);
                GifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBtn = findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifImageView.stopAnimation();
                isPaused = true;
                // Pausing before the chooser opens keeps the countdown from running out while the
                // chooser is shown.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                GifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded time, e.g. pausing with 42300 ms left gives a
                // new 42300 ms timer whose first progress is 42300 / 600 = 70.
                long pauseTime = timeRemaining;

                // The flags were cleared just above, so an old timer still running would no longer
                // cancel itself; this cancel keeps a single timer driving the views and onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(pauseTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifImageView.stopAnimation();
                // Pressing pause again only repeats the spoken prompt, as the flag is already set.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags make the running timer cancel itself on its next tick, and isCanceled
                // also keeps onStop from arranging a resume; finish() here, unlike
                // finishAffinity(), leaves the activities beneath in place.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguente = findViewById(R.id.right);
        siguente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown: the same target as a natural finish, but
                // without the whistle and with finish() in place of finishAffinity().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


// Admob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener loads a new ad each time one is closed, so another is ready for the next
        // show; the first load is requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused because the user
        // paused it before leaving.
        GifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which clears both flags, speaks the resume
            // prompt if voice is on, and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown gets resumeOnStart; one the user paused or canceled stays as it
        // was when the screen returns. The timer is cancelled directly here instead of waiting for
        // the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        GifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the close dialog and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_10.this);
        GifImageView.stopAnimation();
        isPaused = true;
    }

    ///////////////////////////////////////////////////////Section: DIALOG CERRAR///////////////////////////////////////////////////////
    private class DialogCerrarRutina {
        /**
         * Builds and shows the close dialog from its constructor; as an inner class it reaches the
         * activity's flags, interstitial and preference helpers.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase13ActivityEntreno13 and, unless the monthly flag is set,
                    // shows the interstitial; isCanceled is set before finish() so onStop does not
                    // arrange a resume.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                }
            });
            // Continue only dismisses; the countdown stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

//inter
    private void requestNewInterstitial() {
        // Every request here marks DEVICE_ID as a test device.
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
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is passed the activity's resume, pause and destroy so it follows the screen's
        // lifecycle.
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
