/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * name and asset GIF, then announcing it and moving on to MainActivity4. A CountDownTimer ticking
 * every 100 ms drives the on-screen seconds and a progress bar. The isPaused, isCanceled and
 * timeRemaining fields let the pause, continue, navigation and lifecycle handlers stop that timer
 * and later start a fresh one from where it stopped. Whistle and voice cues follow the "pito" and
 * "voz" flags of the default preferences. Subscription flags kept in a separate preference file
 * decide whether the banner loads and whether leaving through the close dialog shows an
 * interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Added to every ad request built here, so this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file holding the subscription flags; it is separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences, read for the "pito" whistle and "voz" voice flags, both treated as on
     * when absent.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set once in onCreate to 60.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the countdown; the running timer sees it on its next
     * tick and cancels itself rather than updating.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue button starts its new timer from this
     * value. It stays 0 until the first tick arrives.
     */
    private long timeRemaining =  0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart can resume it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName, ejercicio0Name,ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Opens PREF_FILE in mode 0 (MODE_PRIVATE), the store for subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * An item that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name spoken by the back button.
        ejercicio0Name = this.getResources().getString(R.string.man_m2_1);

        // Details of the exercise that follows this pause; they fill the title, the GIF, the info
        // screen extras and the announcement when the countdown ends.
        ejercicioName = this.getResources().getString(R.string.barra_m2_3);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_3);
        ejercicioGif = "barra_m2_3.gif";
        ejercicioVideo = "HTWaWHZBueY";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A GIF that cannot be read leaves the view empty; the IOException is swallowed and the
        // rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen for the upcoming exercise; setting isPaused stops the countdown,
        // which stays stopped until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Subscribers of any plan get no banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mBottomBanner.setVisibility(View.GONE);
                }else {
                        setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is parsed from a fixed string, giving 60 seconds.
        String intent = "60";
        int duration = Integer.parseInt(intent);
        this.duration = duration;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed in int and then widened; for 60 it is 60000 ms.
        long durationInMillis = duration * 1000;

        //DIALOG INFO CLASES
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and builds DialogInfoClase9Entreno2 with this activity.
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno2 dialogoInformativo = new DialogInfoClase9Entreno2(Pause_4.this);
            }
        });

        // Ticks every 100 ms. A tick that finds isPaused or isCanceled cancels this timer instead
        // of updating, so timeRemaining keeps the last shown value.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress as a percentage of the full duration: the divisor is 60 * 10 = 600,
                    // so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and speaks the exercise name when enabled, then opens
            // MainActivity4 with no transition; finishAffinity also closes the activities below
            // this one in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true) == true){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        // Pauses and asks for confirmation; only the exit button of DialogCerrarRutina leaves, and
        // the others keep the countdown paused until continue is pressed.
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialogoInformativo = new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and opens a chooser to share a plain-text store link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer: the old one is cancelled and a new one counts down from
        // timeRemaining, so resuming after 20 s have passed starts at 40000 ms. onStart also
        // resumes through this listener.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied before the restart because the new timer's ticks overwrite timeRemaining.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pausar la cuenta regresiva
                            cancel();
                        } else {
                            // Actualizar el contador y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Progress is still measured against the full 60 s, not the remaining
                            // time, so the bar continues from where it stopped: 40000 / 600 gives
                            // 66.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: cues, then MainActivity4 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true) == true){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and speaks the pause string; the timer cancels itself on its next
        // tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        // Setting isCanceled keeps the onStop that follows from arming an automatic resume; goes
        // back to MainActivity3 and finishes only this activity.
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause: announces the next exercise and opens MainActivity4 like
        // onFinish, but with finish() rather than finishAffinity().
        forward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context; the listener loads a new ad each time one is closed,
        // and the first load is requested right away so one can be ready when the exit button
        // shows it.
        this.mInterstitialAd = new InterstitialAd(this.getApplicationContext());

        String interstitialAdId =  this.getResources().getString(R.string.interstitial_ad_unit_id);
        this.mInterstitialAd.setAdUnitId(interstitialAdId);

        this.mInterstitialAd.isLoaded();

        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }



    /**
     * The GIF restarts here. A countdown paused by onStop resumes through the continue button;
     * one the user paused waits for that button.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar animación del GIF
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Routes the resume through the continue button's listener, so the spoken resume
            // string also plays when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or cancelled is left alone, so coming back does not
        // override that choice.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausar animación del GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Opens the close dialog instead of calling super, so the back key alone does not finish
        // this activity.
        DialogCerrarRutina dialogoInformativo = new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest bottomAdRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(bottomAdRequest);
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
        // Forwards resume, pause and destroy to the banner whether or not it was loaded for this
        // user.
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

    /**
     * Builds and shows the exit confirmation inside its constructor, so callers only need to
     * create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like the close and continue buttons, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit path: opens Clase12ActivityEntreno10, shows the interstitial only to users with
            // none of the three subscriptions, and marks the countdown cancelled before finishing
            // so onStop will not arm a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno10.class);
                    startActivity(intent);

                    // Only users without any subscription see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

           buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
