/*
 * Runs one timed exercise step of a workout routine: it shows the exercise's animated GIF and
 * title, counts down a fixed duration with a progress bar and second display, and then announces
 * and opens the next step. The pause, continue, previous, next, close, info and share controls all
 * coordinate through the shared isPaused and isCanceled flags, which every countdown tick checks.
 * Each pause or resume replaces the running timer with a new one built from timeRemaining. Voice
 * prompts and a whistle depend on default preferences, while subscription flags in a separate
 * preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    private int duration;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the running timer sees it on its next tick
     * and cancels itself, so a pause takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as left (previous, next or exit), so onStop does not arm an automatic resume
     * for a screen that is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes exactly those
     * countdowns and leaves user pauses paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title of the following exercise, spoken before moving to P6 both from the next button and
     * when the time runs out.
     */
    String ejercicioNext;

    // SHARED PREFERENCE 지정하는 변수 선언
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Full-screen ad shown when leaving the routine through the exit dialog, unless the monthly
     * subscription flag is set.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    // SHARED PREFERENCE OBJECT FOR GET/READ VALUE
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences that
        // hold the voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // SHARED PREFERENCE OBJECT FOR EDIT/WRITE VALUE
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // GET VALUE FROM SHARED PREFERENCE WITH KEYVALUE
    public boolean getSubscribeItemValueFromPref(String keyValue) {
        // A key that was never saved reads as false, so users without a stored subscription flag
        // are treated as unsubscribed.
        return getPreferenceObject().getBoolean(keyValue, false);
    }
    // SAVE VALUE TO SHARED PREFERENCE WITH KEYVALUE
    public void saveSubscribeItemValueToPref(String keyValue, boolean bSave) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyValue, bSave);
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise name, description, asset GIF, video id and next exercise are fixed here, so
        // this screen always shows the same exercise.
        ejercicioName = this.getResources().getString(R.string.z38);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = this.getResources().getString(R.string.z43);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_02);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView plays from a byte array and
            // not from a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the exercise is shown without animation
        }

        // Effectively final local copies, so the info click listener below can capture them and
        // pass them on as extras.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown, and it stays paused on return
                // until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager. getDefaultSharedPreferences (this);
        String durationString = "40";

        // The duration is in seconds; with "40" the first timer runs 40 * 1000 = 40000 ms.
        duration = Integer.parseInt(durationString);
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses before constructing the info dialog; resuming again needs the
                // continue button.
                isPaused = true;

                DialogInfoClases2NoEquip alert = new DialogInfoClases2NoEquip(M5.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading it; the nested
        // biyearly and yearly checks set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }



        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming restarts the GIF and clears both flags before the new timer starts,
                // otherwise its first tick would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancelling first means no two timers ever tick at the same time and race to
                // update timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remaining time; for example, a pause at 25300 ms
                // resumes at 25300 and shows "25".
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs from 100 down to 0: with duration 40 the divisor is
                            // 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // The voice switch defaults to on when the "voz" key has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String scoreToSay = getResources().getString(R.string.sn_weiter);
                    String toSpeak = scoreToSay;
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer here; setting isPaused below makes the next tick
                // cancel it, and timeRemaining keeps the last value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String scoreToSay = getResources().getString(R.string.sn_pause);
                    String toSpeak = scoreToSay;
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer cancels itself on its next tick
                // instead of reaching onFinish and opening P6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String scoreToSay = getResources().getString(R.string.pausa);
                    String nomEjer = ejercicioName;
                    String toSpeak = scoreToSay +nomEjer;
                    ttsManager.initQueue(toSpeak);
                }

                // The zero-duration transition and finish replace this step with the previous one,
                // so going back does not return to this screen.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String scoreToSay = getResources().getString(R.string.pausa);
                    String nomEjer = ejercicioNext;
                    String toSpeak = scoreToSay +nomEjer;
                    ttsManager.initQueue(toSpeak);
                }

                // Same move as when the countdown ends, but the user skips the rest of the time.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself inside its constructor; pausing here keeps
                // the countdown stopped while the choice is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink in the opposite direction as the progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after all listeners are attached but before any of them can fire, since clicks
        // only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First run of the countdown: 40 s with a tick every 100 ms, the same tick logic the
        // continue button uses.
        countDownTimer = new CountDownTimer(duration *1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The ad unit is loaded now and reloaded in onAdClosed, so a fresh ad can be ready each
        // time the exit dialog shows one.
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
        super.onStart();
        // onStart also runs right after onCreate; resumeOnStart is false then, so only the
        // animation restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the timer, flags and voice
            // prompt follow the same path as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a step the user paused or
        // left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the same dialog as the close
        // button.
        DialogCerrarRutina alert = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish when the timer reaches zero; it resets the bar, plays the optional
     * whistle (the "pito" preference defaults to on), announces the next exercise and replaces
     * this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String scoreToSay = getResources().getString(R.string.pausa);
            String nomEjer = ejercicioNext;
            String toSpeak = scoreToSay +nomEjer;
            ttsManager.initQueue(toSpeak);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows a title-less dialog with a transparent background; the caller
         * keeps no reference to it.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Leave the routine and go back to the class list
                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marked as cancelled before finishing, so onStop does not arm a resume for a
                    // screen being destroyed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                   dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    //ADMOB BANNER AD FUNCTIONS

    private void setUpBottomBanner() {

        // Requests from the device registered with DEVICE_ID are flagged as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing the banner trigger no further
        // action.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //RESUME AND PAUSE ADS
    @Override
    public void onResume() {
        // The banner follows the activity's lifecycle; it stays null only if onCreate did not get
        // as far as finding the view.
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
        // Destroying the banner when the activity is destroyed releases its resources.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // ADMOB FULLPAGE BANNER AD
    private void requestNewInterstitial() {
        // Builds a new request each time, with the same test device id as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
