/*
 * Runs one timed exercise screen. It shows a title, a GIF read from assets, and a countdown of
 * duration seconds whose remaining time drives a text label and a rotated progress bar. The
 * countdown, the buttons and the lifecycle callbacks share the isPaused and isCanceled flags and
 * timeRemaining. A paused timer cancels itself on its next tick, and Continue builds a fresh timer
 * from the saved remaining time. When the countdown ends or the right arrow is pressed, the screen
 * may speak the next exercise's name, then opens P12 and finishes; the left arrow opens P11
 * instead. The bottom banner is loaded, and the interstitial shown on exit, only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate. The click handlers and onCountdownFinish that
     * queue speech run only after onCreate has returned, so they see the created manager.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    /**
     * Set true by Pause, the info buttons, Close, Back and the arrows. A running timer checks it
     * on each tick and cancels itself rather than keep counting.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so late ticks stop the timer and onStop does not mark the
     * timer for resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as seen by the last unpaused tick; Continue restarts from this value. It
     * starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it through the
     * Continue button.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    // Preference object creation method
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Reads the private-mode (0) file PREF_FILE through the application context, which is separate
     * from the default preferences used for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Here, you set the main layout resource you created in the XML file.
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the GIF and setting isPaused makes the next tick, within 100 ms, cancel
                // the timer; only Continue starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(M11.this);
            }
        });

        // Fixed data for this screen. ejercicioNext is the name spoken before moving on to P12.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z78);

        //set image imageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        //set title
        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        //set gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before it is handed to the view; if the asset
        // cannot be opened, the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer11);
        ejercicio12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //stop animation
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four strings as extras under the keys titulo, desc, gif and video.
                Intent i = new Intent(M11.this, DetailActCls.class);
                i.putExtra("titulo",titulo);
                i.putExtra("desc",des);
                i.putExtra("gif",gif);
                i.putExtra("video",video);
                startActivity(i);
            }
        });

        //sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //set duration
        String sec = "40";
        // 40 seconds. The same value is also the divisor base of the progress calculation in both
        // timers.
        duration = Integer.parseInt(sec);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden, whatever the other two flags hold;
        // otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // subscribed for monthly. do some thing
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // not subscribed for monthly: show the banner
            setUpBottomBanner();
        }

        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags lets the new timer's ticks update the views instead of
                // cancelling it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is built from timeRemaining; an earlier one still running is
                // cancelled first.
                long timeLeft = timeRemaining;
                // Start a new CountDownTimer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the label and bar refresh about ten times a second.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // While paused or cancelled, the tick cancels this timer, so time stops
                        // draining until Continue rebuilds it.
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // millisUntilFinished / (duration * 10) maps the time left onto 0 to
                            // 100. With duration 40 the divisor is 400, so 40000 ms gives 100 and
                            // 20000 ms gives 50.
                            progressBar.setProgress(progress);
                            // Saved on every live tick so that a later Continue resumes from here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                // Start the timer
                countDownTimer.start();
                //sound
                if (sharedPref.getBoolean("voz", true)) {
                    // Speech is on unless the "voz" preference has been set to false; the default
                    // is true.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                //sound
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);
                }

                // The timer is not cancelled here directly; its next tick sees isPaused and
                // cancels itself.
                isPaused = true;
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that a tick arriving before finish() stops the timer and
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                //sound
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Joins the pausa string with the current exercise name, with no separator
                    // added between them.
                    ttsManager.initQueue(text + next);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                //sound
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Speaks the next exercise's name, the same announcement used when the
                    // countdown finishes.
                    ttsManager.initQueue(text + next);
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
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open.
                new DialogCerrarRutina(M11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Get a reference to the ProgressBar and rotate it 180 degrees
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);

        // Get a reference to the TextView
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so a finishing countdown has a manager to speak
        // through.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms for a full exercise.
        long timeLeft = duration * 1000;
        // Start a new CountDownTimer
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Start the timer
        countDownTimer.start();

        //Inters
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new interstitial after each one is closed, so another is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start. The timer restarts only if onStop had paused a running
        // countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses Continue's logic: it clears the flags, rebuilds the timer
            // from timeRemaining and speaks the resume text.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Acts only when the timer was running, so a countdown the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is open.
        new DialogCerrarRutina(M11.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds and shows the exit confirmation in its constructor. The close icon and Continue only
     * dismiss it, and the timer stays paused until Continue on the main screen is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside touch, which has the
            // same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit starts C5N2E11 and shows the interstitial only when the monthly flag is
                    // false. It then sets isCanceled so onStop does not schedule a resume.
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets the bar to 0 because the last tick can land up to about 100 ms before the end.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is false; the default is true.
        if (sharedPref.getBoolean("pito", true)) {
            // Play the locally stored whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }
        //sound
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        // Same hand-off as the right arrow: P12 opens with no transition and this screen finishes.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner
    private void setUpBottomBanner() {
        // Each request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate whether or not it is shown, so it is paused, resumed
        // and destroyed with the activity either way.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Inters
    private void requestNewInterstitial() {
        // Uses the same test-device setting as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
