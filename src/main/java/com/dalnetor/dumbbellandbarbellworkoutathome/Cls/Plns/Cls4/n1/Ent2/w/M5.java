/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a looping
 * GIF read from assets, then counts down 35 seconds with a text readout and a progress bar. One
 * CountDownTimer drives the countdown at a time. Every tick checks isPaused and isCanceled, so
 * pausing or leaving only sets flags, and the timer cancels itself on its next tick while
 * timeRemaining keeps the last value. Resuming, whether through the continuar image or through
 * onStart after an onStop, builds a fresh timer from timeRemaining. When time runs out or the
 * right arrow is tapped, it announces the next exercise and moves to P6; the left arrow moves to
 * P5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate: display name, description, GIF asset name and video id,
     * all forwarded to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, appended to the spoken announcement when moving on to P6.
     */
    String ejercicioNext;

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so it must be
     * non-zero.
     */
    private int duration;
    /**
     * Default shared preferences, which hold the "voz" and "pito" sound switches. The subscription
     * flags live in the separate MyPrfDB file instead.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every control that pauses or leaves the screen. A running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; // Flag to control counter cancellation
    /**
     * Milliseconds left as of the last tick that ran unpaused. The continuar handler restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Each restart cancels the previous instance before replacing it, so only one timer ticks.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to every AdRequest built here as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, matching the editor helper below, so reads and writes use the same
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * Returns false for any item that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean status) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.putBoolean(itemName, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation avoids recreating the screen on rotation, which would restart
        // the countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pause gif
                gifImageView.stopAnimation();
                // update the isPaused variable when the gif is paused
                isPaused = true;

                // Pausing first means the countdown stops on its next tick while the info dialog
                // is up; it resumes only through the continuar image.
                new DialogInfoClases4Nivel1Entreno2(M5.this);
            }
        });

        // Exercise content is fixed for this screen, and ejercicioNext names the exercise
        // announced before P6.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // The whole GIF asset is read into memory. If opening or reading fails, the exception
            // is ignored and the view is left with no bytes or animation.
            bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // These final copies are what the detail intent carries, taken from the fields as they
        // stand at the end of setup.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        ( (LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // pause gif
                gifImageView.stopAnimation();
                // update the isPaused variable when the gif is paused
                isPaused = true;
                // Open the exercise details
                Intent intent = new Intent(M5.this, DetailActCls.class);
                // The detail screen receives the four values under these keys.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Slots ejer11 to ejer15 are not used on this screen, and GONE also frees the space they
        // would take in the layout.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, so the countdown lasts 35 s, or 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden, and the
        // biyearly and yearly checks only repeat the hiding. When it is false the banner loads,
        // whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide the ad when the user is subscribed
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide the ad when the user is subscribed
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide the ad when the user is subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
        // Load the banner ad
        setUpBottomBanner();
        }






        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the gifImageView animation again
                gifImageView.startAnimation();

                // Set the isPaused flag to false so the countdown can continue
                isPaused = false;

                // Set the isCanceled flag to false so the countdown can be reset
                isCanceled = false;

                // Start the countdown timer again
                long remaining = timeRemaining; // use the time remaining from the previous session
                // Cancelling any earlier timer keeps two timers from ticking and both calling
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remainder. For example, after pausing at
                // 20400 ms it restarts at 20400 and shows 20.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: remaining ms divided
                            // by duration*10, for example 17500 / 350 = 50, falling from 100
                            // toward 0.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            // Save the time remaining so we can resume the countdown later
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The countdown has been canceled or paused, so we need to cancel the countdown timer
                            cancel();
                        }
                    }

                    // Hands off to the shared finish routine, the same path the first timer uses.
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Play sound using TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    // The "voz" switch defaults to true when it was never saved. The prompt goes
                    // through the TTSManager created near the end of onCreate, which is already
                    // set by the time any click can arrive.
                    String pitoText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pitoText);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop the gifImageView animation
                gifImageView.stopAnimation();

                // Play sound using TTSManager
                if (sharedPref.getBoolean("voz", true)) {
                    // The pause prompt is spoken right away, but the countdown itself stops only
                    // on its next tick, once isPaused is set below.
                    String pitoText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pitoText);
                }

                // Set the isPaused flag to true to pause the countdown
                isPaused = true;


            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel itself on its next tick,
                // because onTick checks them.
                isPaused = true; // pause the timer
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pitoText = getResources().getString(R.string.pausa);
                    // Local copy of the current exercise name. The spoken text is the pausa string
                    // followed directly by it.
                    String ejercicioName = M5.this.ejercicioName;
                    ttsManager.initQueue(pitoText + ejercicioName);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animations make the switch between exercise screens instant, and finish
                // removes this screen so back does not return to it.
                M5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same flag pair as the left arrow, stopping the countdown before moving
                // forward.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pitoText = getResources().getString(R.string.pausa);
                    String ejercicioNextName = ejercicioNext;
                    ttsManager.initQueue(pitoText + ejercicioNextName);
                }

                // Start the next activity
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                // Remove the transition effect
                M5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the exit dialog itself. The GIF and the
                // countdown pause while the dialog is up.
                new DialogCerrarRutina(M5.this);

                // pause gif
                gifImageView.stopAnimation();
                // update the isPaused variable when the gif is paused
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pause gif
                gifImageView.stopAnimation();
                // update the isPaused variable when the gif is paused
                isPaused = true;

                // Plain-text share of the app's store page through the system chooser, after
                // pausing the countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so a falling value empties it from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTSManager
        ttsManager = new TTSManager();
        // Created after every listener is attached, so the voice calls in those handlers find it
        // set.
        ttsManager.init(this);

        // Start the countdown timer
        long durationInMillis = duration * 1000;
        // The first run covers the full 35000 ms. Later runs come from the continuar handler and
        // use timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer. The text shows whole seconds by integer
                // division, so 34999 ms shows 34.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Save the time remaining so we can resume the countdown later
                    timeRemaining = millisUntilFinished;
                } else {
                    // The countdown has been paused or canceled, so we need to cancel the countdown timer
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The interstitial is built on the application context, with its unit id taken from
        // resources.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the exit dialog is used.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, when resumeOnStart is false, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A programmatic click reuses the continuar restart path with the saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. If the user had paused or left, it stays
        // stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // super is not called, so back never finishes the screen directly; the exit dialog
        // decides.
        new DialogCerrarRutina(M5.this);

        // pause gif
        gifImageView.stopAnimation();
        // update the isPaused variable when the gif is paused
        isPaused = true;
    }

    /**
     * Shared end of both timers. It clears the bar, plays the whistle when "pito" is on (default
     * true), announces the next exercise when "voz" is on, then replaces this screen with P6.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Play the whistle
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Play sound using TTSManager
        if (sharedPref.getBoolean("voz", true)) {
            String pitoText = getResources().getString(R.string.pausa);
            String ejercicioNextName = ejercicioNext;
            ttsManager.initQueue(pitoText + ejercicioNextName);
        }

        // Start the next activity
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        // Remove the transition effect
        M5.this.overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Holder whose constructor builds and shows the exit dialog. No reference to it is kept, and
     * the buttons act through the Dialog's own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog like the close icon does,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Close all activities in this task
                    finishAffinity();

                    // Return to the workout overview
                    Intent intent = new Intent(getApplicationContext(), C4N1E2.class);
                    // C4N1E2 is started from the finishing activity, so it becomes the screen the
                    // user lands on after finishAffinity.
                    startActivity(intent);

                    // Check if user is not subscribed
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // User is not subscribed, show the interstitial ad
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled, so no further tick updates the views.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // This only dismisses the dialog. isPaused stays true, so the countdown
                    // resumes only through the continuar image.
                    dialog.dismiss();


                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request tagged with the test device and loads it into the bottom banner. The
     * listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the ad request into the AdView
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner along with the screen.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call starts a fresh load. The onAdClosed listener calls it again after every display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
