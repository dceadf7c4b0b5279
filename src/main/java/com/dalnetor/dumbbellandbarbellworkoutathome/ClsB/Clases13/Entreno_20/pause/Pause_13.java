/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's title and GIF, then
 * opens the exercise screen when time runs out. Only one timer runs at a time. It updates a
 * seconds label and a progress bar, and stores the time left in a field on each tick. Pausing only
 * sets flags: the running timer reads them on its next tick and cancels itself. The continue
 * button starts a new timer from the stored time, and onStop/onStart use the same path to suspend
 * and resume. A bottom ad banner is loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set once in onCreate. It gives the timer's length (duration * 1000
     * ms) and the progress divisor (duration * 10).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True stops the running timer at its next tick. It also means "don't auto-resume": onStop
     * only arms resumeOnStart when this is false.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous, next and exit actions so that no timer tick or onStop logic treats the
     * screen as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. A resumed timer starts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only if the countdown was running when the screen was hidden, and cleared by
     * onStart before it resumes.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when going back to the previous exercise. The next two fields give the title,
     * description, asset and video id of the upcoming exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private preferences file that holds the subscription flags. Sound and voice settings are
     * read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * if Debug Mode, Test Device ID required
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never saved, so an unknown subscription counts as not bought.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is fixed, so rotation never recreates the activity and restarts the countdown
        // at 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_8);
        ejercicioName = getResources().getString(R.string.man_m3_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_18);
        ejercicioGif = "man_m3_18.gif";
        ejercicioVideo = "T7TWaIo9Oxs";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        String assetName = ejercicioGif;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened, the IOException is swallowed and the screen carries on
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(assetName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView seriesClase = findViewById(R.id.ejer13);
        seriesClase.setImageResource(R.drawable.ic_ejercicios);
        seriesClase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout boton_info_clases = findViewById(R.id.info);
        boton_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. onStop then sees isPaused and
                // doesn't arm auto-resume, so on return the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent iv = new Intent(Pause_13.this, DetailActCls.class);
                iv.putExtra("titulo", titulo2);
                iv.putExtra("desc", desc2);
                iv.putExtra("gif", gif2);
                iv.putExtra("video", video2);
                startActivity(iv);
            }
        });

        /**
         * here it is checked if the user has bought the article
         * if the user has bought an article, the banners will not be shown
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Ads are hidden whenever the monthly flag is set; the nested biyearly and yearly checks
        // only hide the banner again. Without the monthly flag, the banner is always loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            /**
             * initialize the banners, here call setUpBottomBanner
             * --> see lines at setUpBottomBanner below
             */
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" (whistle) and "voz" (voice) are read from here, and both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives duration = 60, so the timer below starts at 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so a falling progress value shrinks it from the opposite
        // end.
        progressBar.setRotation(180.0f);

        textView = (TextView)findViewById(R.id.timer);

        // TTS is initialised before any click or timer callback can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The value is in milliseconds: 60 * 1000 = 60000.
        long millisInFuture = duration * 1000;   // total in milliseconds of timer

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses; nothing here resumes, so the continue button must
                // restart the count.
                new DialogInfoClase9Entreno13(Pause_13.this);
            }
        });

        // First countdown with a 100 ms interval. It ends either in onFinish or by cancelling
        // itself from onTick when a flag is set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This check is the only thing that stops a running timer when the user pauses, so
                // the timer can run for up to one more tick after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales to 0–100: the divisor is 60 * 10 = 600, so 45000 ms gives 75 and
                    // 60000 gives 100. The label shows 45000 / 1000 = 45, with integer division
                    // truncating 59999 to 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle and spoken exercise name are queued before the activity switch.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                Intent change = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(change);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the exercise screen doesn't return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses. Closing the dialog without exiting leaves the
                // countdown paused.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses like the other overlays, so the countdown doesn't expire behind
                // the chooser.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView boton = findViewById(R.id.continuar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                // Clearing both flags lets the new timer's ticks run. onStart also reaches this
                // handler through performClick, so an automatic resume speaks the continue phrase
                // too.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer first stops two timers from both reaching onFinish
                    // and opening the exercise screen twice.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last recorded time. For example, pausing at 32400
                // ms resumes with the label at 32 and the bar at 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish steps as the first timer, so both paths end the rest
                        // identically.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            final String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent change = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(change);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView btnpausa = findViewById(R.id.pausa);
        btnpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pause only sets the flag; the timer stops at its next tick, and timeRemaining
                // keeps its last value.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView btnPrevious = findViewById(R.id.left);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set before navigating, so the timer dies at its next tick and
                // onStop doesn't arm a resume while this activity finishes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejercicioPrevio = ejercicio0Name;
                    ttsManager.initQueue(ejercicioPrevio);
                }
                Intent change = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(change);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown runs out.
                finish();
            }
        });

        ImageView btnNext = findViewById(R.id.right);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown and goes straight to the upcoming exercise,
                // announcing its name.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                Intent change = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(change);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once per stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Suspends only a timer that is actually running. A timer already paused by the user stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't leave the screen directly; it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor, and acts on the outer activity's flags.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by touching outside or pressing back, which,
            // like the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled blocks any further tick from the paused timer before the activity
                    // finishes and opens Clase13ActivityEntreno20.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Initialize the Google AdMob Ads
     * If Debug Mode, use the test device ID
     */
    private void setUpBottomBanner() {
        // Builds the ad request with DEVICE_ID added as a test device, then loads it into the
        // bottom banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
     * App Lifecycle Handling
     */
    @Override
    public void onResume() {
        // Resumes the banner, which is paused in onPause, whenever it exists.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses banner activity while the screen is not in the foreground.
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the banner together with the activity.
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
