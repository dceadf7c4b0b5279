/*
 * A ten-second rest countdown shown before the next exercise. It displays the upcoming exercise's
 * title, an animated GIF from assets and a rotated progress bar, then opens MainActivity14 when
 * the countdown ends. The countdown callbacks, the button handlers and the lifecycle methods share
 * isPaused, isCanceled and timeRemaining. A pause takes effect on the next tick, and resuming
 * builds a new timer from the saved remaining time. onStop pauses a running countdown and onStart
 * resumes it by clicking the continue button. The banner and the interstitial are skipped when the
 * monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * When true, the running timer's next onTick cancels it instead of updating the display; set
     * by pause, info, share, close and navigation actions, and cleared only by the continue
     * button.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving the screen (previous, next, exit) so a timer still ticking cancels itself,
     * and so onStop does not arm resumeOnStart.
     */
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value, and it stays 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes automatically only
     * what the system interrupted and not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Text and asset names for the upcoming exercise; ejercicioName is also spoken when the
     * countdown ends or when skipping forward.
     */
    String ejercicioName, ejercicioVideo, ejercicioGif, ejercicioDesc;
    /**
     * Spoken instead of ejercicioName when the previous arrow returns to MainActivity13.
     */
    String ejercicio0Name;

    //ADMOB
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    //SUBSCRIPTION
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the subscription getter and setter both use this file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never stored, so a missing flag counts as not subscribed and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * Sets up the screen, wires every button, starts the ten-second countdown at once and begins
     * loading the interstitial.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m6_8);
        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);
        ejercicioGif = "barra_m6_1.gif";
ejercicioVideo = "sZkBV9rtU_k";


        //TITULO EJERCCIO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the view stays empty; later
        // startAnimation and stopAnimation calls still run on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //NUMERO EJERCICIO
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN EJERCICIO DE REPOSO
        ImageView imagenReposo = (ImageView) findViewById(R.id.image);
        imagenReposo.setImageResource(R.drawable.clases_b_07);


        //DETAIL ACTIVITY
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown, and onStop will not arm an automatic
                // resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused =true;

                final Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden and never loaded, and the
        // nested checks only set the same visibility again; otherwise the banner loads.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it is also the divisor base for the progress value, so
        // changing it rescales the bar.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the shrinking progress value empties the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_14.this);
        // 10 seconds becomes 10000 ms; the timer ticks every 100 ms.
        long milliseconds = duration * 1000L;
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);

        // Pauses the countdown and builds DialogInfoGiantSet with this activity.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                DialogInfoGiantSet alert = new DialogInfoGiantSet(Pause_14.this);

            }

        });

        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is checked here rather than at the click, so it can take up to one 100
                // ms tick to stop, and timeRemaining keeps the last unpaused value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 9950 ms shows 9, and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0..100 for a 10 s duration: 10000 / (10 * 10) =
                    // 100, 4300 / 100 = 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            // Runs when the countdown reaches zero: optional whistle and spoken exercise name
            // (both preferences default to on), then the exercise screen.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from MainActivity14 does not return to this rest screen.
                finishAffinity();
            }


        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the dialog is dismissed.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }

        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses the countdown and GIF, then offers the store listing text through the
                // system chooser for ACTION_SEND.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue first, then restarts. onStart also reaches this through
                // performClick, so the cue plays there too.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                // Resuming starts a fresh timer from the last saved remaining time. The earlier
                // timer is cancelled first.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If continue is pressed before any unpaused tick, this is 0 and the new timer
                // starts with zero length.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so a resume at 4000 ms shows 40,
                            // continuing the bar where it stopped instead of refilling it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        String ejer = ejercicioName;
                        // This finish path plays the whistle and speaks the exercise name only when
                        // the "pito" and "voz" settings are on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });


        // Pauses without cancelling directly; the running timer cancels itself on its next tick
        // and timeRemaining holds the resume point.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String  parada = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(parada);
                }
            }
        });

        ImageView previo = (ImageView) findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // reaching onFinish and opening MainActivity14 as well.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String name = ejercicio0Name;
                    ttsManager.initQueue(name); }
                final Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest and opens the exercise at once; the flags stop the current timer
                // from also firing onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String name = ejercicioName;
                    ttsManager.initQueue(name); }
                final Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });


        //ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources; loading starts at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean mIsLoaded = mInterstitialAd.isLoaded();
        // Each close requests a fresh ad, so a later exit from the close dialog can show a loaded
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The GIF restarts on every start, even when the countdown is paused.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before clicking, so one stop leads to only one automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was running is cancelled and marked for resume; an already paused or
     * cancelled one is left as is.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the close confirmation instead of leaving, and pauses the countdown while it
        // is open.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused =true;

    }

    //ADMOB
    private void requestNewInterstitial() {
        // Every interstitial request built here registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; it is called only when the
     * monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });


    }


    /**
     * Forwards the activity lifecycle to the banner; the null check covers a layout without the
     * banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /** Called when the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * A close confirmation built and shown entirely in its constructor; callers keep no reference
     * to it, and it pauses nothing itself, so callers set isPaused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Only dismisses; the countdown stays paused until the continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting opens Clase13ActivityEntreno7, then dismisses the dialog and finishes
                    // this activity.
                    final Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno7.class);
                    startActivity(intent);

                    //ADMOB
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change what happens.
                    if (isMonthlySubscribed) {
                        boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiyearlySubscribed) {
                            boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled before finishing, so a tick still pending
                    // cancels the timer instead of updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, this only dismisses; resuming the countdown still needs the
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown immediately, so constructing this class is what opens the dialog.
            dialog.show();
        }
    }
}
