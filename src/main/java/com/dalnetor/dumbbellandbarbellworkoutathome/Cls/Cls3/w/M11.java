/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF loaded from assets and a 50-second countdown with a progress bar, and it speaks cues through
 * a TTS helper when the "voz" setting allows. The flags isPaused and isCanceled are shared by the
 * buttons and the lifecycle callbacks: a running timer checks them on each tick and cancels
 * itself, while timeRemaining keeps the last ticked value so the continue button can start a fresh
 * timer from there. When the countdown ends or the right arrow is tapped, the screen moves on to
 * P12; the left arrow goes to P11, and both of these finish this activity. Subscription flags from
 * a private preference file decide whether the bottom banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; the running timer reads it on its
     * next tick and cancels itself, so setting it is how these actions stop the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (arrows or exit), so onStop does not arrange a resume for a
     * timer that should stay stopped.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart restarts the timer through the
     * continue button once the screen is visible again.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Holds the title, video id, asset GIF file name, description and the next exercise's title;
     * the next title is appended to spoken cues when moving forward.
     */
    String ejercicioName, ejercicioVideo, ejercicioGif, ejercicioDesc, ejercicioNext;

    /**
     * Length of the exercise in seconds; it is also the base of the divisor for the progress bar
     * value.
     */
    private int duration;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read with
     * true as the default; the subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;

    // Test device registered for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //global object for preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //global object for editing preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag was never saved, so a user with no stored flags is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_name) {

        return getPreferenceObject().getBoolean(pref_name, false);
    }

    public void saveSubscribeItemValueToPref(String pref_name, boolean value) {

        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(pref_name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forcing portrait means a rotation does not recreate the activity, which would run
        // onCreate again and start a new full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";
        ejercicioNext = getResources().getString(R.string.z91);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if opening
            // or reading fails, the exception is swallowed and the view shows no animation while
            // the timer still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imag = findViewById(R.id.ejer11);
        imag.setImageResource(R.drawable.ic_tool_8);

        LinearLayout b1 = (LinearLayout) findViewById(R.id.info);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when onStop runs for the detail screen, onStart
                // will not auto-resume, and the user must tap continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String textDuration = "50";
        // The duration is fixed: parsing the literal gives the int 50, that is 50 seconds.
        duration = Integer.parseInt(textDuration);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3NoEquip dialogInfo = new DialogInfoClases3NoEquip(M11.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks also hide it), and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        } else {
            // Setup the Bottom Banner.
            setUpBottomBanner();
        }

        ImageView buttonRePlay = findViewById(R.id.continuar);
        buttonRePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: restarts the GIF, clears both flags, cancels any older timer object
                // and starts a new one from timeRemaining; for example, a pause after the 32000 ms
                // tick restarts a 32-second countdown.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                final long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate; both must stay in step
                // if the display or the progress math changes.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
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

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned later in onCreate, but this listener can only run after
                // onCreate has finished, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String relaxText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(relaxText);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, so
                // timeRemaining can trail the true time by one tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String relaxText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(relaxText);
                }
                isPaused = true;
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick, and onStop,
                // which runs after finish, does not mark the screen for resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String relaxText = getResources().getString(R.string.pausa);
                    // The spoken text is the pause phrase followed by this screen's own title.
                    String nextExercise = ejercicioName;
                    String text = relaxText + nextExercise;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch between exercise screens
                // instant.
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, so pressing back on P11 does not
                // return here.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirrors the left arrow but announces and opens the next exercise, the same
                // target as a finished countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String relaxText = getResources().getString(R.string.pausa);
                    String nextExercise = ejercicioNext;
                    String text = relaxText + nextExercise;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the reference is not used
                // afterwards; pausing here keeps the timer from advancing while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);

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
                // Plain-text send intent carrying the app's store link, offered through the system
                // chooser.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so onCountdownFinish and the button handlers find
        // it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(M11.this);

        // 50 seconds becomes 50000 ms; the int product is widened to long.
        final long millisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps milliseconds to a 0 to 100 scale: with 50
                    // seconds the divisor is 500, so 50000 ms gives 100, and 25000 ms gives 50
                    // while the text shows 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().
                getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // set the ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloading on close keeps a fresh interstitial ready for the next exit.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }

    /**
     * Starts the GIF on every start; if onStop interrupted a running countdown, clicking the
     * continue button reuses its resume logic from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a countdown the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown and GIF.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds and shows a titleless, transparent-background confirmation dialog in its constructor;
     * dismissing it leaves the countdown paused, so the user resumes with the continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Exit returns to the class list screen, and the interstitial is shown only when the
            // monthly flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish keeps onStop from scheduling a resume.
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

    /**
     * Shared end-of-exercise step: empties the progress bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String relaxText = getResources().getString(R.string.pausa);
            String nextExercise = ejercicioNext;
            String text = relaxText + nextExercise;
            ttsManager.initQueue(text);
        }
        startActivity(new Intent(M11.this, P12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad with the registered test device; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Create the AdRequest.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Load the AdRequest.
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
     * Forwarding the activity lifecycle to the AdView lets it stop and restart its work along with
     * the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        // destroy releases the banner's resources once the activity ends.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Request Interstitial Ads
    private void requestNewInterstitial() {
        // Each request registers the same test device as the bottom banner does.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
