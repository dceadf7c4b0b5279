/*
 * Runs a 60-second countdown screen before one exercise, showing its title and an animated GIF,
 * then opens the MainActivity8 screen when the countdown ends. A single CountDownTimer drives the
 * display, and the isPaused and isCanceled flags make it cancel itself on its next tick. The
 * continue button rebuilds the timer from the saved timeRemaining. The onStop and onStart
 * callbacks use that same pause-and-continue path to stop and resume a running countdown. Banner
 * and interstitial ads are loaded only when no subscription flag is stored in the MyPrfDB
 * preferences.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each listener, the lifecycle callbacks and the timer callbacks share the fields below, so
 * changing one flag changes how all of them behave.
 */
public class Pause_8 extends AppCompatActivity {
    String ejercicioName;
    private ProgressBar progressBar;
    String ejercicio0Name;
    String ejercicioDesc;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that leaves or halts the countdown; the running timer checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last millisecond value seen by a live tick, so a resumed timer starts from where
     * the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preferences file that holds the subscription booleans, opened in private mode
     * (0).
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request built in this screen through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Both helpers reopen the same file each call; the editor from getPreferenceEditObject is used
     * once and dropped.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An absent key reads as false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {

        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {

        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name and ejercicioName come from the same string resource, so the left button
        // speaks the same name as the finish and right paths.
        ejercicio0Name = getResources().getString(R.string.barra_m3_6);
        ejercicioName= getResources().getString(R.string.barra_m3_6);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m3_6);
        ejercicioGif="barra_m3_6.gif";
        ejercicioVideo="NIODZmelDQI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is swallowed and the GIF view simply stays
        // empty.
        try {
            byte[] matchFile = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(matchFile);
            gifImageView.startAnimation();
        } catch (
                IOException e) {

        }

        ImageView ejercicios = findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        String titulo0 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video=ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Sets isPaused before opening the detail screen, so the countdown stops and onStop will
        // not schedule an automatic resume.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Any active subscription hides the banner
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Any of the three subscription flags hides the banner; the banner is loaded only when all
        // three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);}
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" switches are read from the default preferences, not from MyPrfDB,
        // and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds gives 60000 ms; the timer ticks every 100 ms.
        final long mills = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno13(Pause_8.this);
            }
        });

        // This first timer starts as soon as onCreate runs; the continue button later replaces it
        // with a fresh one.
        countDownTimer = new CountDownTimer(mills, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the next tick sees the flag and
                // cancels, leaving timeRemaining at its last value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 scales to 0–100, for example 30000 ms / 600 = 50 and
                    // 60000 / 600 = 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // When the countdown runs out, the whistle sound and the spoken exercise name are
                // each played only if their setting is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String result = ejercicioName;
                    ttsManager.initQueue(result);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, unlike
                // the right button, which only finishes this one.
                Pause_8.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; closing the dialog does not resume
                // it, so the continue button is needed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown before opening the system share chooser with a plain-text link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces the resume through text-to-speech when voice is enabled, including
                // when onStart triggers this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String result = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(result);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is copied before the old timer is cancelled, so a late tick cannot
                // overwrite it.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This is the same tick and finish logic as the first timer, started with the
                // remaining time instead of the full 60000 ms.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String result = ejercicioName;
                            ttsManager.initQueue(result);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        Pause_8.this.startActivity(intent);
                        Pause_8.this.overridePendingTransition(0, 0);
                        Pause_8.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next 100 ms tick and cancels itself.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String result = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(result);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick before this
                // screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String result = ejercicio0Name;
                    ttsManager.initQueue(result);
                }

                // Goes back to the MainActivity7 screen, while the right button and the finished
                // countdown go forward to MainActivity8.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                Pause_8.this.startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                Pause_8.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String result = ejercicioName;
                    ttsManager.initQueue(result);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                Pause_8.this.startActivity(intent);
                Pause_8.this.overridePendingTransition(0, 0);
                // Only this activity is finished here, so the activities below it stay on the back
                // stack.
                Pause_8.this.finish();
            }
        });

        // Each time the interstitial is closed, the listener loads a new one, so it is ready again
        // for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * The animation restarts on every start; the countdown resumes only when onStop stopped a
     * running timer.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resume path is the same as a manual
            // continue.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or cancelled is left alone, so it is not auto-resumed
        // later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The listener overrides only call their super methods, so they add no behavior to the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    /**
     * The banner is null only if onCreate never reached its lookup, so each lifecycle forward
     * checks it first.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {

        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Building an instance shows the dialog right away; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap, which, like the X
            // and continue buttons, only dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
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
                    // Opens the training screen first and then, only for users with none of the
                    // three subscriptions, shows the interstitial.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));
                    // Only users without any subscription get the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    }else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any remaining tick cancels the timer before
                    // this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // show is called last, after all three buttons have their listeners.
            dialog.show();
        }
    }
}
