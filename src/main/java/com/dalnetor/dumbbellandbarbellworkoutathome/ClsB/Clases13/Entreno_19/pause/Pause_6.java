/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise's title and a GIF
 * loaded from assets, then opens MainActivity6. A CountDownTimer ticks every 100 ms and writes the
 * seconds left, a progress value and timeRemaining. Pausing only sets isPaused; the running timer
 * cancels itself on its next tick. Resuming builds a new timer from timeRemaining. isPaused,
 * isCanceled and resumeOnStart are shared by the click handlers, the lifecycle methods and the
 * exit dialog. A banner ad shows unless the monthly subscription flag is stored, and an
 * interstitial may show when the user leaves the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests this class builds, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Subscription flags live in this named preferences file. The "pito" and "voz" sound settings
     * are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;

    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close controls. Both timer variants read it on every tick
     * and cancel themselves when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the dialog's exit button. It stops any further ticks
     * and keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on unpaused ticks, so a resume restarts from the last value shown, which can be
     * up to 100 ms off.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown. onStart reads it to resume that
     * countdown.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so users with no stored flag get ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Read from the same string resource as ejercicioName, so the left button speaks the same
        // name as the right one.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);

        // Esto pertenece a la actividad
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";


        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the countdown still runs.
        try {
            // Load the bytes of the GIF
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
            // fail
        }

        final ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView ejer0 = findViewById(R.id.image);
        ejer0.setImageResource(R.drawable.clases_b_09);

        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here does not set resumeOnStart. onStop therefore leaves the timer
                // paused, and after returning from the detail screen only the continue button
                // restarts it.
                isPaused = true;

                Intent DetailActCls_intent = new Intent(Pause_6.this, DetailActCls.class);
                DetailActCls_intent.putExtra("titulo", titulo2);
                DetailActCls_intent.putExtra("desc", desc2);
                DetailActCls_intent.putExtra("gif", gif2);
                DetailActCls_intent.putExtra("video", video2);

                startActivity(DetailActCls_intent);
            }
        });

        // initiate banner ads
        // Add Banner Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner shows depends only on the monthly flag; the nested checks set the
        // same GONE state again. If monthly is false, the banner is loaded whatever the other
        // flags hold.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is 60 seconds, so the first timer runs for 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(60+"");
        progressBar = findViewById(R.id.progressBar);
        // The 180° rotation flips the bar so it empties as the countdown falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        long time = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno12(Pause_6.this);
            }
        });

        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(final long millisUntilFinished) {

                // cancel() here is the only way a pause stops the timer. The text and bar keep the
                // last values drawn before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 600, which scales the value to 0..100. For
                    // example, 60000 / 600 = 100 at the start and 30000 / 600 = 50 halfway
                    // through.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }


            }

            public void onFinish() {

                // Both sound settings default to true when never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // parlamos el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String strPauseLarge = ejercicioName;

                    // Let's speak out the queue
                    ttsManager.initQueue(strPauseLarge);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and the activities below it in the same
                // task, so back navigation from MainActivity6 does not return here.
                finishAffinity();
            }
        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first and the pause flag is set right after, so the
                // countdown stops on its next tick while the dialog is open.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                // Dismissing the dialog without exiting leaves the timer paused until continue is
                // pressed.
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            // Also triggered by onStart through performClick, so an automatic resume after onStop
            // also speaks the resume phrase.
            public void onClick(View v) {

                // parlamos el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String strResumeSmall = getResources().getString(R.string.sn_weiter);

                    // Let's speak out the queue
                    ttsManager.initQueue(strResumeSmall);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time. For example, a pause at 42300 ms
                // creates a new timer of 42300 ms, whose bar starts at 42300 / 600 = 70.
                long time = timeRemaining;

                // Cancelling first keeps two timers from ticking at once if continue is pressed
                // while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(final long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = (millisUntilFinished);
                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // This local shadows the field with the same value, giving the same
                            // speech as the first timer's onFinish.
                            String ejercicioName = Pause_6.this.ejercicioName;

                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // parlamos el texto
                if (sharedPref.getBoolean("voz", true)) {
                    String strPauseSmall = getResources().getString(R.string.sn_pause);

                    // Let's speak out the queue
                    ttsManager.initQueue(strPauseSmall);
                }

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                // Marking the screen as cancelled stops the countdown and keeps onStop from
                // scheduling a resume after navigating away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Name = Pause_6.this.ejercicio0Name;

                    ttsManager.initQueue(ejercicio0Name);
                }

                // Goes back to MainActivity5. Unlike onFinish, finish() here closes only this
                // activity.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_6.this.ejercicioName;

                    // Let's speak out the queue
                    ttsManager.initQueue(ejercicioName);
                }

                // Skips the rest of the pause and opens the next workout screen at once.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a fresh interstitial after each one closes, so the next mInterstitialAd.show()
            // has an ad to display.
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });

        // First load, so an ad can already be loaded when the exit dialog's exit button calls
        // show().
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation even if the countdown is paused; onStop stops the animation and
        // pauses a running timer, which resumes here.
        gifImageView.startAnimation();
        // The flag is cleared before clicking so the resume runs only once for each stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resumption.
        // Screens already paused or cancelled stay as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is non-null whenever onStop runs after
            // creation.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog. Its constructor builds the dialog and shows it, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap; like the close
            // and continue buttons, that leaves the countdown paused.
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

                    // This starts the routine screen; the dialog is dismissed and this activity
                    // finished at the end.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));

                    // Show Ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // When the monthly flag is true, no ad is shown, whatever the nested
                            // checks return.
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) ;
                        }
                    } else {
                        // show() runs right after startActivity for the routine screen.
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish() so onStop does not schedule a resume, and
                    // any running timer stops on its next tick.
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

            dialog.show();
        }
    }

    private void requestNewInterstitial() {

        // Every request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();;

        // The listener is set after loadAd; both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        //Call the super method
        super.onResume();
        //Resume the adView if it isn't null
        if (mBottomBanner != null) {
            // mBottomBanner is assigned in onCreate, so the null check matters only if onResume
            // runs before that assignment.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        //Pause the AdView if its not null
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        //Destroy the AdView if its not null
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
