/*
 * Runs one timed exercise of a workout. It shows the exercise's animated GIF from the app assets
 * and its name, then counts down 40 seconds on a text timer and a progress bar. When the countdown
 * ends it can whistle and speak the next exercise's name, then opens the pause screen P2 and
 * closes itself. The pause, resume, info, share, next and exit controls all work through the
 * isPaused and isCanceled flags: each timer checks them on every 100 ms tick and cancels itself,
 * and resume builds a new timer from timeRemaining. Subscription flags kept in a private
 * preferences file decide whether the banner and the exit interstitial appear, while the default
 * preferences hold the voice and whistle switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * onCreate wires every control and starts the first timer, onStop and onStart suspend and restart
 * it around the screen leaving view, and either the timer's finish or the exit dialog ends the
 * exercise.
 */
public class M1 extends AppCompatActivity {

    /**
     * Passed as the test device to both ad requests built in this class, the bottom banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every control that interrupts the exercise (info, detail, pause, back, close, share,
     * next) and cleared only by resume; a running timer does not stop at once but cancels itself
     * on its next tick once this is true.
     */
    private boolean isPaused = false;

    /**
     * Set by the next button and by the exit dialog's leave button, cleared by resume; onStop
     * checks it together with isPaused, so a screen the user deliberately left is not restarted on
     * return.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran; because ticks come every 100 ms, a pause
     * loses at most about a tenth of a second.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a timer that was counting, and used up once by onStart
     * to restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default app preferences, separate from PREF_FILE; they hold the "voz" (speech) and "pito"
     * (whistle) switches, both read with a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds; it also scales the progress value, since millis / (duration *
     * 10) maps the full length to 100.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Name of the exercise that follows; it is appended to the "pausa" string for speech when
     * moving on.
     */
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same PREF_FILE that stores the
     * subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Value of each SKU is read using this function
    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A SKU that was never saved reads as false, so the user counts as unsubscribed until a
        // flag is stored as true.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    // Set the value of each SKU using this function
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously, so a read made right after this call already sees the new
        // value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means turning the device does not recreate the activity, which would
        // run onCreate again and restart the countdown from the full 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the exercise; the timer cancels on its next tick
                // and counting starts again only through the resume button.
                isPaused = true;
                // Init info dialog
                DialogInfoClases4Nivel2Entreno1 dialogInfoClases = new DialogInfoClases4Nivel2Entreno1(M1.this);

            }
        });

        // First circuit name
        ejercicioName = getResources().getString(R.string.z11);

        // first circuit description
        ejercicioDesc = getResources().getString(R.string.Desc_z11);

        // first circuit gif
        ejercicioGif = "z11.gif";

        // First circuit video
        ejercicioVideo = "FgA3zq0ygXE";

        // Next circuit name
        ejercicioNext = getResources().getString(R.string.z15);

        // 1
        ImageView exercise = (ImageView) findViewById(R.id.image);
        exercise.setImageResource(R.drawable.clases_04);
        // 2
        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);
        // 3
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into a byte array and handed to the view; on
            // IOException nothing is set, the view shows no animation, and the rest of onCreate
            // still runs.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // 4
        final String title2 = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        // 5
        ImageView exercise1 = (ImageView) findViewById(R.id.ejer1);
        exercise1.setImageResource(R.drawable.ic_tool_8);
        // 6
        LinearLayout exeInfo = (LinearLayout)findViewById(R.id.info);
        exeInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs after the detail screen opens,
                // resumeOnStart stays false, and on return the exercise waits for the resume
                // button.
                isPaused = true;
                // Show detailActCls with data
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title2);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Declare sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed exercise duration in seconds
        String durationStr = "40";
        // and convert to integer for use
        duration = Integer.parseInt(durationStr);

        // Init bottom ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The nested checks act as an OR: any one of the three subscription flags hides the
        // banner, and an ad is requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    // load bottom ad banner
                    setUpBottomBanner();
                }
            }
        }

        ImageView resumeButton = (ImageView) findViewById(R.id.continuar);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resume animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Make start countdown
                long millisInFuture = +timeRemaining; // total time to wait in milliseconds
                // Resuming builds a new timer from timeRemaining; an old timer still running is
                // cancelled first. With 12345 ms left it shows 12 and resumes at progress 30.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // update widgets with remaining time
                            textView.setText(String.valueOf("" + millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400; 20000 ms left gives 20000 / 400
                            // = 50, half the bar.
                            int p = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // go on when the countdown ends
                        onCountdownFinish();
                    }
                }.start();
                // The resume notice is queued on the TTS manager only while the voice switch is
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    // TTS resume notice
                    String text = M1.this.getResources().getString(R.string.sn_weiter);
                    M1.this.ttsManager.initQueue(text);
                }
            }
        });

        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop animation
                gifImageView.stopAnimation();
                // Pause does not cancel the timer itself: it stops the GIF, optionally speaks, and
                // sets isPaused, and the next onTick cancels the timer and leaves timeRemaining at
                // its last value.
                if (sharedPref.getBoolean("voz", true)) {
                    // TTS pause notice
                    String text = M1.this.getResources().getString(R.string.sn_pause);
                    M1.this.ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // The back arrow, the close button and the system back key all pause the exercise and show
        // the same exit dialog; dismissing that dialog leaves the exercise paused until resume is
        // tapped.
        ImageView backExitButton = (ImageView) findViewById(R.id.left);
        backExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show alert with dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView nextExerciseButton = (ImageView) findViewById(R.id.right);
        nextExerciseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set counter to pause situation (No counter run)
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // TTS name from next exercise
                    String text = M1.this.getResources().getString(R.string.pausa);
                    String pausa2 = ejercicioNext;
                    M1.this.ttsManager.initQueue(text + pausa2);
                }
                // Show the following pause screen
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
            }
        });

        ImageView exitButton = (ImageView) findViewById(R.id.buttonClose);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show alert with dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Sharing pauses the exercise too, then offers a fixed plain-text link through the
                // system chooser.
                isPaused = true;
                // Show Intent to share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // 1
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so as progress falls it empties from the
        // opposite end.
        progressBar.setRotation(180);
        // 2
        textView = (TextView) findViewById(R.id.timer);
        // 3
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Make start counter
        long millisInFuture = duration * 1000; // total time to wait in milliseconds
        // The first timer starts at the end of onCreate, so counting begins as soon as the screen
        // opens; at 40000 ms left the progress is 40000 / 400 = 100, a full bar, falling to 0 as
        // time runs out.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // If counter is in pause situation
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // update widgets with remaining time
                    textView.setText(String.valueOf("" + millisUntilFinished / 1000));
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // add overall method when timer ended
                onCountdownFinish();
            }

        }.start();

        // Init interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Check whether the interstitial ad is loaded
        mInterstitialAd.isLoaded();
        // Set ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // load new ad
                requestNewInterstitial();
            }
        });
        // Online Ad Interstitial Request for AdMob
        requestNewInterstitial();

    } // this is the end of the onCreate method

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, when resumeOnStart is false; only a return after
        // onStop interrupted a running timer triggers the resume click, which rebuilds the timer
        // from timeRemaining and may speak the resume notice.
        super.onStart();
        // Set animation when activity open and starts
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually counting is interrupted and marked for restart; it is
        // cancelled at once rather than left to its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop animation
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never leaves the screen directly; it pauses and asks
     * through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        // Show alert with dialog
        final DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // stop gif
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     *  Called when the countdown ends
     */
    private void onCountdownFinish() {
        // The bar is cleared, and the whistle sounds only while the "pito" switch is on.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Play whistle
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // TTS next exercise name
            String text = M1.this.getResources().getString(R.string.pausa);
            String pausa2 = ejercicioNext;
            ttsManager.initQueue(text + pausa2);
        }
        // Show the following pause screen
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish drops this exercise from the back stack, so going back from P2 does not return to
        // a countdown that has ended.
        finish();
    }

    /**
     * Start banner ad
     */
    private void setUpBottomBanner() {
        // Online Ad Request
        // device Id for testing
        AdRequest bottomBannerAdReq = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
        // Called from onCreate only for users with no subscription flag; for subscribers the
        // banner stays hidden and unloaded.
        mBottomBanner.loadAd(bottomBannerAdReq);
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
     * Add respective ad onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle here whether or not an ad was loaded into it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Add respective ad onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Add respective ad onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Add interstitial Ad
     */
    private void requestNewInterstitial() {
        // Online Ad Interstitial Request for AdMob
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * An Alert Dialog class
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so callers only create it; as an inner
         * class its listeners can call the activity's finishAffinity and startActivity and reach
         * its ad and flags.
         */
        private DialogCerrarRutina(Context context) {
            // set alert Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons; none of these restart the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // buttons from dialog
            ImageView exitButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit1Button = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // set listener for each button
            exitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close dialog
                        dialog.dismiss();
                    }
                });

            // Leaving closes this activity and those below it in the task, then starts C4N2E1
            // fresh; isCanceled is set so that onStop does not schedule a restart.
            exit1Button.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clear activities from the activity stack (Reset)
                        finishAffinity();
                        // Show C4N2E1 class
                        Intent intent = new Intent(getApplicationContext(), C4N2E1.class);
                        startActivity(intent);
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            } else {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                } else {
                                    // Show interstitial ad to non-subscribers
                                    mInterstitialAd.show();
                                }
                            }
                        }
                        // Set counter to cancel
                        isCanceled = true;

                    }
                });

            buttonContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close dialog
                        dialog.dismiss();
                    }
                });

            dialog.show(); // Showing the alert Dialog
        }
    }


}
