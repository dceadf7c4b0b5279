/*
 * Runs one timed exercise screen in a workout: it shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown that drives a text counter and a progress bar. The shared
 * flags isPaused and isCanceled are the only way the buttons, lifecycle callbacks and the running
 * timer talk to each other: a button sets a flag, and the timer's next tick sees it and cancels
 * itself. Continuing rebuilds a fresh timer from timeRemaining. When time runs out, or the user
 * skips left or right, optional whistle and speech cues play and the screen hands over to a pause
 * screen and finishes. Banner and interstitial ads are loaded unless the stored subscription flag
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("All")
public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private int duration;

    private boolean isPaused = false;

    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the preferences are not
     * tied to this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been saved reads as false, so a user with no stored purchase is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        ImageView imageListItem=(ImageView)findViewById(R.id.image);
        imageListItem.setImageResource(R.drawable.clases_b_09);

        TextView textListItem=(TextView)findViewById(R.id.titulo);
        textListItem.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final local copies let the anonymous click listener below capture the current exercise
        // data for the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta=(ImageView)findViewById(R.id.ejer11);
        herramienta.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info=(LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; the next tick sees isPaused and
                // cancels the timer, and the user must press continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length in seconds; it scales both the timer length and the progress
        // calculation below.
        duration = Integer.parseInt("35");

        ImageView mIconInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        mIconInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; otherwise it is loaded
        // through setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView mContinuarButton = (ImageView) findViewById(R.id.continuar);
        mContinuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded remaining time rather than the full duration, so
                // a pause keeps the user's progress.
                long mcountTime = timeRemaining;
                // Cancels any timer still held so that two countdowns never tick into the same
                // views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mcountTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining time onto a percentage: with duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // A paused or canceled timer stops itself here instead of being
                            // stopped by the button that set the flag.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting defaults to true, so speech is on unless the user turned it
                // off.
                if(sharedPref.getBoolean("voz", true)){
                    String tts = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but this listener runs only on a
                    // click, which comes after onCreate has finished.
                    ttsManager.initQueue(tts);
                }
            }
        });

        ImageView mPausaButton = (ImageView) findViewById(R.id.pausa);
        mPausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts);
                }
                isPaused = true;

            }
        });

        ImageView mLeftImage = (ImageView) findViewById(R.id.left);
        mLeftImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, so it cannot
                // finish and open a second pause screen after this one.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String tts1 = getResources().getString(R.string.pausa);
                    // The spoken cue names the current exercise here, while the right button and
                    // the finish path name ejercicioNext.
                    String tts2 = ejercicioName;
                    String tts = tts1 + tts2;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0,0);
                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return to a stale countdown.
                finish();

            }
        });

        ImageView mRightImage = (ImageView) findViewById(R.id.right);
        mRightImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String tts1 = getResources().getString(R.string.pausa);
                    String tts2 = ejercicioNext;
                    String tts = tts1 + tts2;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the flag set after it pauses the
                // countdown while the dialog is open.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side, so it visually
        // drains toward that end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Speech is initialised here, before any click handler or the countdown's finish can queue
        // a cue.
        ttsManager.init(this);

        // With duration 35 this is 35000 ms, ticking every 100 ms.
        long countTime = duration*1000;
        countDownTimer = new CountDownTimer(countTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        } else {
        }

        // Each time an interstitial is closed a new one is requested, so a fresh ad is loading for
        // the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if isPaused is true; a countdown the user paused
        // stays paused until continue is pressed, one paused by onStop resumes.
        gifImageView.startAnimation();
        // Resuming goes through the continue button's click handler, so it restarts the GIF,
        // clears both flags and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is halted and marked for resume; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called; back opens the exit dialog and pauses instead,
        // and dismissing the dialog does not resume the timer.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish(){
        // The last tick can leave the bar a little above zero, so it is cleared explicitly on
        // finish.
        progressBar.setProgress(0);

        // The whistle setting "pito" defaults to true, like the voice setting.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String tts1 = getResources().getString(R.string.pausa);
            String tts2 = ejercicioNext;
            String tts = tts1 + tts2;
            ttsManager.initQueue(tts);
        }
        // Reaching the end of the countdown follows the same path as the right button: it
        // announces ejercicioNext and opens Pause_12.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {

        // Both the banner and the interstitial requests register DEVICE_ID as a test device with
        // the ads SDK.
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
        // The null check covers calls made before onCreate has looked up the banner view.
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
        // The banner is destroyed whether or not it was loaded, since it is looked up in every
        // onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Used only for its constructor, which builds and shows the dialog; the object is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a touch outside close the dialog, which like the close
            // and continue buttons leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's list screen before this one finishes, so the user lands
                    // there instead of on whatever was below.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno8.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is not set; its
                        // listener then requests the next ad once it closes.
                        mInterstitialAd.show();
                    }

                    // Marking the countdown canceled keeps any tick that still arrives before
                    // finish() from updating the views.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


}
