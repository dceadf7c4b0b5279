/*
 * Runs one timed superset exercise screen: it shows the exercise title, a looping GIF read from
 * assets and a 35-second countdown on a number label and a progress bar. The fields isPaused,
 * isCanceled and timeRemaining link the buttons to the timer. Pausing sets isPaused, so the next
 * tick cancels the timer. Continuing builds a new timer from timeRemaining. When the countdown
 * ends, or on the right arrow, it can whistle and speak the next exercise, then opens Pause_6 and
 * finishes. The left arrow opens Pause_5 instead. Ads are shown only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences in sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Device id passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the total milliseconds and is also the divisor scale
     * for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by anything that covers or leaves the screen. The running timer sees it on its next tick
     * and cancels itself, so timeRemaining keeps the last running tick's value.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continuar button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running when the screen was hidden, and used up by
     * onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Each call creates a new editor on the same private preferences file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //  ejercicio
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        // Asset path of the GIF. It is read below and also passed to the detail screen.
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        //  siguiente ejercicio al tiempo
        ejercicioNext = getResources().getString(R.string.barra_m9_6);

        //  imagen principal
        ImageView ejer7 = findViewById(R.id.image);
        ejer7.setImageResource(R.drawable.clases_b_06);

        //  titulo ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //  gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is ignored: the GIF view stays empty and
        // setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //  imagen superset
        ImageView ejer5 = findViewById(R.id.ejer5);
        // Local copies captured by the anonymous listener below.
        String finalTitle = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalgif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout5 = findViewById(R.id.info);
        linearLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before opening the details. onStop then sees isPaused already set and
                // does not arm a resume, so the timer stays stopped until continuar is pressed
                // after returning.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitle);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalgif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });
        // Default preferences hold the "voz" (voice) and "pito" (whistle) settings, each read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //  tiempo
        String seconds = "35";
        duration = Integer.parseInt(seconds);

        //  dialog info superset
        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity5.this);
            }
        });

        //  publicidad
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and never loaded,
        // and the nested biyearly and yearly checks set the same GONE value again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                { mBottomBanner.setVisibility(View.GONE);
                } }
        } else {
            setUpBottomBanner();
        }

        //  continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue the countdown timer with the remaining time
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled tick stops this timer without calling
                            // onFinish, so no screen change happens.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                //  voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    // ttsManager is already set up, because it is created later in onCreate and
                    // listeners only run after onCreate returns.
                    ttsManager.initQueue(ttsString);
                }
            }
        });

        //  pausa rutina
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //  voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
                // Only the flag is set here; the timer cancels itself on its next tick, within 100
                // ms.
                isPaused = true;
            }
        });

        //  Flecha izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set before finish(), so no tick updates the views and onStop does
                // not arm a resume.
                isCanceled = true;
                //  voz ejercicio actual
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.pausa);
                    // The pausa string is joined directly to the exercise name with no separator
                    // added here.
                    ttsString += ejercicioName;
                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                //  velocidad de carga
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  Flecha derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                //  voz siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.pausa);
                    ttsString += ejercicioNext;
                    ttsManager.initQueue(ttsString);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                //  velocidad de carga
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //  close
        ImageView wclose = findViewById(R.id.buttonClose);
        wclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating DialogCerrarRutina builds and shows the dialog inside its constructor.
                DialogCerrarRutina alert = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //  share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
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

        //****************************************************************************************//
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation turns the bar around, so the falling progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Text-to-speech is set up after the listeners are attached but before any of them can
        // run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //****************************************************************************************//
        // Start the countdown timer
        int durationInSeconds = duration;
        long countdownInterval = 100; // 100ms interval
        // 35 * 1000 = 35000 ms, computed as an int and widened to long.
        long totalTimeInMillis = durationInSeconds * 1000; // Total time in milliseconds

        // Uses the same tick logic as the timer that continuar builds, so both update the label,
        // the bar and timeRemaining the same way.
        countDownTimer = new CountDownTimer(totalTimeInMillis, countdownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        //****************************************************************************************//
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, another is requested so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loaded for every user; showing it is gated on the subscription flag in the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar listener, so resuming rebuilds the timer from timeRemaining and
            // speaks the continue prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for auto-resume; a timer the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses the timer.
        MainActivity5.DialogCerrarRutina alert = new MainActivity5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its listeners can reach the activity's flags, ads, startActivity and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Create a dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back, outside tap, the cerrar icon or the continuar button leaves
            // isPaused true, so the countdown stays stopped until the on-screen continuar is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            //  xml
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine goes back to the Clase10ActivityEntreno17 screen and
                    // then finishes this one.
                    Intent intent = new Intent(getApplicationContext(),
                            Clase10ActivityEntreno17.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks have no effect on that.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
                        { if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                        { } }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finish() so onStop does not arm a resume for a screen that is
                    // closing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //  show
            dialog.show();
        }
    }

    /**
     * Shared end path for the first timer and for any timer built by continuar.
     */
    private void onCountdownFinish() {
        // Set to zero explicitly, because the last tick can come up to 100 ms before the end and
        // leave a small value showing.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Plays only when the "pito" setting is on, which is the default when it was never
            // stored.
            SoundPool.playWhistle(getApplicationContext());
        }
        //  voz siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String ttsString = getResources().getString(R.string.pausa);
            ttsString += ejercicioNext;
            ttsManager.initQueue(ttsString);
        }
        Intent intent = new Intent(this, Pause_6.class);
        startActivity(intent);
        //  velocidad de carga
        overridePendingTransition(0, 0);
        finish();
    }

    //  funciones basicas de la app
    private void setUpBottomBanner() {
        // Called only for users without the monthly flag. The listener callbacks are empty, so
        // load and close events are ignored.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();

        // Resume Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The banner view is destroyed with the activity, whether or not an ad was ever loaded
        // into it.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds a new request each time. It runs once in onCreate and again after every
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
