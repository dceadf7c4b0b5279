/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF from assets,
 * counts down 35 seconds on a text label and a progress bar, and then moves on to the P2 screen.
 * The countdown runs on a CountDownTimer that is stopped only through the shared isPaused and
 * isCanceled flags and resumed from timeRemaining, which each tick updates. Buttons pause, resume,
 * skip, share, open details or ask to quit through DialogCerrarRutina. Voice and whistle cues come
 * from the default preferences, and subscription flags in a separate preference file decide
 * whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private int duration;

    private GifImageView gifImageView;
    /**
     * Passed to both ad request builders as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the preference file that holds the subscription flags; it is a different store from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause and cancel never stop the timer directly: each tick checks these two flags and calls
     * cancel() itself, so the timer stops on the next tick after a flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the resume button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Preference Related
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext()
                .getSharedPreferences(M1.PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(M1.PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        SharedPreferences pre = getPreferenceObject();
        return pre.getBoolean(pref, false);
    }

    public void saveSubscribeItemValueToPref(String pref, boolean flag) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(pref, flag);
        // commit() writes synchronously, so the flag is on disk before this method returns.
        edit.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer stops on its next tick because isPaused is now true; closing the
                // dialog does not resume it.
                new DialogInfoClases5Nivel3Entreno14(M1.this);
            }
        });



        // Set the data for the exercise
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z39);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be read, the exception is swallowed and the view shows no
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the click listener below can capture them.
        final String titulo= ejercicioName;
        final String desc= ejercicioDesc;
        final String gif= ejercicioGif;
        final String video= ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i99 = new Intent(M1.this, DetailActCls.class);
                i99.putExtra("titulo", titulo);
                i99.putExtra("desc", desc);
                i99.putExtra("gif", gif);
                i99.putExtra("video", video);
                startActivity(i99);
            }
        });

        // Read the shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String secs = "35";
        // Countdown length in seconds; it is used both to build the timer length (35 × 1000 ms)
        // and as the divisor of the progress value.
        duration = Integer.parseInt(secs);

        // Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and never
        // loaded, and the nested checks only set the same visibility again; when it is false the
        // banner is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any old timer is cancelled first, so two timers never tick at once after
                // repeated resume clicks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    //Resume the count down from the remaining time
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //If user pause or cancel
                            cancel();
                        } else {
                            //Every 100 milli seconds update the UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a value that falls from 100 to 0: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 gives
                            // 50 and 349 gives 0.
                            int someValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(someValue);
                            // Storing the value on every tick keeps the resume point at most one
                            // 100 ms tick behind the moment of the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Announce resuming if the voice option is on
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Say "Pause" if the voice option is on
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

                // Set after the announcement; the timer notices it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask to cancel the exercise
                new DialogCerrarRutina(M1.this);
                // Pause
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also sets isCanceled; both flags are cleared again
                // only by the resume button.
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops this screen's timer so it can't reach onCountdownFinish and start P2 a
                // second time; this activity is not finished here, unlike in onCountdownFinish.
                isCanceled = true;
                // Announce the next exercise if the voice option is on
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string followed directly by the next exercise's
                    // name, with no separator added.
                    string = string + ejercicioNext;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ask the user if he really wants to cancel the exercise
                new DialogCerrarRutina(M1.this);
                // Pause
                gifImageView.stopAnimation();

                // Only isPaused is set, so choosing "continue" in the dialog leaves the countdown
                // stopped until the resume button is pressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system chooser; the listener sets isPaused first,
                // so the countdown stays stopped when the user comes back.
                final Intent _Intent = new Intent(android.content.Intent.ACTION_SEND);
                _Intent.setType("text/plain");
                _Intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(_Intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        // Created before the timer and before any click can call initQueue on it.
        ttsManager.init(this);
        //Countdown for the exercise
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    //If user pause or cancel
                    cancel();
                } else {
                    //Every 100 milli seconds update the UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int someValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(someValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for the user.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a fresh ad each time one is closed means a later show() has a new ad ready.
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
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's logic, so a countdown cut short by onStop restarts from
            // timeRemaining and the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user already paused or
        // cancelled stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than left to the next tick, so the timer doesn't keep
            // running while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen; it asks through the same dialog as the close button and
        // pauses without cancelling.
        new DialogCerrarRutina(this);
        // Pause the animation
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly because the last tick can leave a small value above zero.
        progressBar.setProgress(0);
        // Play the whistle if the sound option is on
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            string = string + ejercicioNext;
            ttsManager.initQueue(string);
        }
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so going back from P2 doesn't return to a countdown that
        // has already ended.
        finish();
    }

    private void setUpBottomBanner() {

        // Built fresh on each call; the test device entry is added to every request.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);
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
        // Forwards lifecycle events to the banner; the null check keeps these callbacks from
        // failing when the banner view isn't found.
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
     * Builds and shows the quit dialog as a side effect of its constructor, so callers only write
     * new DialogCerrarRutina(...) and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button contrinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to the C5N3E14 screen before finishing this one.
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    // As with the banner, only the monthly flag decides: when it is false the
                    // interstitial is shown; when it is true nothing runs, whatever the nested
                    // checks find.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the running timer on its next tick. The dialog is then dismissed and
                    // this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            contrinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the resume
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again from onAdClosed after each shown ad.
        mInterstitialAd.loadAd(mAdRequest);
    }

}
