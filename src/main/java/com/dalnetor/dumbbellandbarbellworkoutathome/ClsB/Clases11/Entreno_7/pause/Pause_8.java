/*
 * Runs a 60-second rest countdown before the next workout screen. It shows one exercise's title,
 * looping GIF and timer, and at zero it can blow a whistle and speak the exercise name before it
 * opens MainActivity8 and clears the task. Every control shares the isPaused and isCanceled flags.
 * Setting either one makes the running timer cancel itself on its next tick, and timeRemaining
 * keeps the last ticked value so the continue button can build a new timer from it. onStop and
 * onStart use resumeOnStart to pause when the screen is left and resume when it returns, and
 * stored subscription flags decide which ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Subscription flags live in the file named by PREF_FILE, opened in private mode (0). This
     * file is separate from the default preferences that hold the sound options read in onCreate.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        return getPreferenceObject().getBoolean(keyFlag,false);
    }
    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean Value){
        getPreferenceEditObject().putBoolean(keyFlag,Value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the live timer stop at its next tick. isCanceled also marks the screen as
     * being left, so onStop will not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last accepted tick. The continue button starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names read the same string resource, so the previous button and the
        // end-of-countdown announcement speak the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        // The GIF is loaded by this asset file name, and the same name is passed on to the detail
        // screen.
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";



        final TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);




        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array because GifImageView takes raw bytes. If the
        // asset cannot be read, the exception is swallowed and the start call is skipped.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView image3 = findViewById(R.id.ejer8);
        image3.setImageResource(R.drawable.ic_ejercicios);
        image3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        // These final copies let the anonymous click listener capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout layout = findViewById(R.id.info);
        // Opening the details pauses the countdown but does not arm a resume. When onStop runs,
        // isPaused is already true, so only the continue button restarts the timer afterwards.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                Pause_8.this.startActivity(intent);

            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        {
            // Only the monthly flag picks the branch. When it is true, the banner is hidden and
            // the inner biyearly and yearly checks can only hide it again; when it is false,
            // setUpBottomBanner loads an ad.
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
        }




        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" keys are read with a default of true, so both cues play until they
        // are switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds. For example, 60 gives 60 * 1000 = 60000 ms for the first
        // timer and a divisor of 600 for the progress calculation.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation draws the progress bar mirrored on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS helper is initialised here, before any initQueue call from the timers or the
        // buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);




        final long time = duration * 1000;




        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_8.this);

            }
        });


        // Ticks arrive every 100 ms. Progress is millisUntilFinished / 600: for example, 60000 ms
        // gives 100, 30000 gives 50 and 599 gives 0, while the text shows whole seconds, so 59999
        // ms displays "59".
        countDownTimer = new CountDownTimer(time, 100) {


            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled timer stops itself here rather than in the click
                    // handler, so timeRemaining still holds the value from the last live tick.
                    cancel();
                }
            }

            // The sounds are queued first, then the next exercise is opened with no transition
            // animation. finishAffinity also closes the activities below this one in the task, so
            // Back from MainActivity8 cannot return to this rest screen.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    String text = ejercicioName;

                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the returned object is not
                // used. Opening the dialog pauses the countdown.
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown the same way the info screen does, so after the chooser
        // closes the timer stays paused until the user taps continue.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                final String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        ImageView weiter = findViewById(R.id.continuar);
        // This is the only control that restarts the countdown, and onStart also triggers it
        // through performClick. Both flags are cleared before the new timer is built, so its ticks
        // are accepted.
        weiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRes = timeRemaining;
                // Resuming starts a fresh timer from the saved timeRemaining; the earlier one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved milliseconds and keeps the first timer's
                // tick and finish behaviour. Progress still divides by duration * 10, so a resume
                // at 30000 ms continues from 50.
                countDownTimer = new CountDownTimer(timeRes, 100) {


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
                        String text = ejercicioName;


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only the flag is set here, so the running timer stops itself on its next tick, within
        // about 100 ms.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });

        //ejercicio anterior
        ImageView left = findViewById(R.id.left);
        // Setting isCanceled keeps onStop from arming a resume while the previous exercise opens.
        // Only finish() is used here, unlike the finishAffinity call when the countdown ends.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity8 directly, speaking the same name
        // the finished countdown would.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // The interstitial is requested once at creation and again after each close, so an ad may
        // be ready when the exit button in the dialog calls show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // onStart runs after onStop whenever the screen becomes visible again, which is when an
        // interrupted countdown needs to resume.
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even while a countdown
        // the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, so the resume phrase is also spoken if voice is on,
            // and a new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a live countdown. A countdown the user already paused stays paused after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for its next tick, because
            // the activity is leaving the screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Every ad request is built with this test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the confirmation dialog and pauses the
        // countdown.
        DialogCerrarRutina alert = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * A fresh request is built for every load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The two listener callbacks are empty, so loading the banner has no further effect on this
     * screen.
     */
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
     * An inner class, so its handlers can reach the activity's isCanceled flag, its interstitial,
     * startActivity and finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing the dialog leaves the countdown paused; the continue button is
                    // needed to restart it.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving the routine opens Clase11ActivityEntreno7 and shows the interstitial
                    // unless the monthly flag is set.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    startActivity(intent);
                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);


                            }

                        } else {
                            mInterstitialAd.show();
                        }
                    }

                    // isCanceled is set before finish() so that onStop, which runs as the activity
                    // closes, does not set resumeOnStart.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }

            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                // This button only dismisses the dialog, exactly like the close icon, and the
                // countdown stays paused.
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });


            // setCancelable(true) also lets Back or an outside tap dismiss the dialog, again
            // leaving the countdown paused.
            dialog.show();

        }
    }

}
