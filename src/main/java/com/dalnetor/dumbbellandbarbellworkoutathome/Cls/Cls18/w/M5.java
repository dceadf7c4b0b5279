/*
 * Runs one timed exercise screen in a workout sequence. It plays an animated GIF from assets,
 * counts down fifty seconds with a progress bar and a seconds readout, and then moves on to the
 * next screen. Several handlers share one countdown through isPaused, isCanceled and
 * timeRemaining. Pausing only sets a flag, so the running timer cancels itself on its next tick,
 * and continuing builds a fresh timer from the last remaining time. The arrows and the finished
 * countdown replace this activity with the previous or next screen, with optional spoken and
 * whistle cues. Banner and interstitial ads load unless the stored monthly subscription flag is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //Change it to Your Test Device Id
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count reported by a running tick. Continue starts its new timer from this
     * value. It stays 0 until the first tick lands.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it by simulating a tap on
     * Continue.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded; that result is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity while the timer
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z81);
        ejercicioDesc = getResources().getString(R.string.Desc_z81);
        ejercicioGif = "z81.gif";
        ejercicioVideo = "RGWa4Ae7KJc";
        ejercicioNext = getResources().getString(R.string.z82);

        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_18);

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be read, the IOException is swallowed and the screen shows no animation.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) { }

        // Fixed copies of the exercise fields, captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imabutton_8 = (ImageView) findViewById(R.id.ejer5);
        imabutton_8.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused means the countdown cancels itself
                // on its next tick while the detail screen is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise length in seconds, parsed from a string: "50" gives duration 50, and the
        // timer below runs for 50 × 1000 = 50000 ms.
        String Tag = "50";
        int count = Integer.parseInt(Tag);
        duration = count;

        // Initialize boton btninfo
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object shows the info dialog; no reference to it is
                // kept.
                new DialogInfoClases18NoEquip(M5.this);
            }
        });

        //Init bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Show/Hide banner by subs status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Don't show banner if monthly subscription is purchased. If not, show banner
            // The outcome depends only on the monthly flag. When it is true the banner is hidden,
            // and the inner checks set the same GONE state again. When it is false, the banner
            // request is made.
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

        ImageView mContinuar = (ImageView) findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resumes a paused countdown. Clearing both flags first matters, because any tick
                // that sees either flag set cancels its own timer.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Cancels any timer still alive, so two timers never both update the readout and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down as a share of the whole duration. With duration
                            // 50 the divisor is 500, so 50000 ms left gives 100, 25000 ms gives
                            // 50, and the readout shows 25.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Pause);
                }
            }
        });

        ImageView mPause = (ImageView) findViewById(R.id.pausa);
        mPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
                // The flag is set only after the spoken cue is queued. The timer stops on its next
                // tick and keeps the last timeRemaining for Continue.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that any tick arriving before finish cancels the timer
                // instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(Pause);
                }
                // Goes back to the previous exercise screen. Zero transition animations plus
                // finish make this a direct swap, so back navigation does not return to this
                // screen.
                Intent myIntent = new Intent(M5.this, P5.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(Pause);
                }
                // Skips ahead to the same next screen the finished countdown opens.
                Intent myIntent = new Intent(M5.this, P6.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the close confirmation dialog and freezes the workout. Its Continue button
                // only dismisses the dialog, so the timer stays paused until the on-screen
                // Continue is tapped.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed text through the system chooser, pausing the workout while the
                // user picks a target.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls toward 0 it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Get the TTSManager reference

        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because every later voice cue calls initQueue
        // on this manager.
        ttsManager.init(M5.this);

        final long totalTime = duration * 1000;
        // First countdown, started as soon as the screen is created. Its tick logic is the same as
        // the one Continue builds, so pause and resume behave alike.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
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
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the Ad Unit Id
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener for the AdMob Interstitial Ad so we are notified when the ad has been closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load the Interstitial Ad
        requestNewInterstitial();
    }

    //Resume the animation if the person comes back to this activity
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well. At that point resumeOnStart is still false, so only the
        // animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the timer restarts from timeRemaining with the usual
            // voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Stop the animation when the activity is no longer visible
    @Override
    protected void onStop() {
        super.onStop();
        // Records a pending resume only when the countdown was actually running. A screen the user
        // had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override 
    public void onBackPressed() { 
         // super is not called, so Back never leaves directly; it only opens the close dialog and
         // pauses the workout.
         new DialogCerrarRutina(M5.this);
         gifImageView.stopAnimation();
         isPaused = true;
    }

    /**
     * Called when a countdown runs to zero. It clears the bar, optionally whistles ("pito") and
     * speaks the next exercise name ("voz"), then replaces this screen with the next one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String Pause = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(Pause);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Show Bottom Banner
    private void setUpBottomBanner() {
        // Builds a banner request that marks DEVICE_ID as a test device. The listener is attached
        // after loadAd, and both callbacks are empty.
        AdRequest adRequestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequestBottomBanner);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //Resume Google Ad
    @Override
    public void onResume() {
        super.onResume();

        // The banner is forwarded each lifecycle call even when it is hidden for subscribers,
        // since the view is always found in onCreate.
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
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // Request Interstitial Ad
    private void requestNewInterstitial() {
        // Request for Ads
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the Interstitial Ad
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. A non-static inner
     * class, so its buttons reach the activity's preferences, ad and flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it the same way the close icon does,
            // leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonclose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonquit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonquit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting opens the routine's list screen before showing an interstitial. The
                    // ad is shown only when the monthly flag is false; with that flag set, the
                    // nested yearly check discards its result.
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //Don't show interstitial if monthly subscription is purchased. If not, show ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the workout as cancelled so any tick still pending cancels the timer
                    // before finish takes effect.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
