/*
 * Runs one timed exercise screen: it shows the exercise title and animated GIF, counts down from
 * 35 seconds on a progress bar, and then moves on to a rest screen. The current timer, the
 * isPaused and isCanceled flags and timeRemaining are shared by every button handler and lifecycle
 * callback. Pausing only raises a flag that the next tick acts on, and resuming builds a fresh
 * timer from the last recorded remaining time. Spoken cues and a whistle can be switched off
 * through default preferences, and ads are hidden or shown according to subscription flags kept in
 * a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built below, both banner and interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds, set once in onCreate and used both for the first timer and to
     * scale the progress bar.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    /**
     * Read on each timer tick; when true, the tick cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another exercise or the routine is closed, so a late
     * tick cancels rather than updating the display, and onStop will not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the resume button restarts from this value,
     * so up to one tick interval can be repeated.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it and does not
     * resume a timer the user paused on purpose.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) toggles, both of
     * which default to on.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 opens the file privately to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, so each save below edits and commits on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A flag that has never been saved reads as false, so a user with no stored purchase is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Builds the screen, wires every control, starts the first countdown and loads the first
     * interstitial ad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait means a rotation cannot rebuild the activity and reset
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        // The next-exercise name is the text spoken before the rest screen opens, on the right
        // button and when the countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        // Final copies, so the anonymous info listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened or read, the IOException is swallowed; the animation
        // is then never started and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Raising the flag makes the next tick cancel the timer, so the countdown stops
                // while the detail screen is shown.
                isPaused = true;

                Intent myIntent = new Intent(MainActivity13.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                MainActivity13.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, which the first timer turns into 35000 ms below.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the countdown the same way; resuming requires the
                // continue button.
                new DialogInfoClase16(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: if it is true the banner is hidden whatever
        // the other flags hold, and if it is false the banner is loaded.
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

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown from timeRemaining by building a new timer, because a timer
        // cancelled by a tick is not restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the first tick of the new timer would cancel it
                // again.
                isCanceled = false;

                long timeLeftInMilliseconds = timeRemaining;

                // Cancelling the old timer first means pressing continue while already running
                // cannot leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works here, one tick after the flag is set, and not in the pause
                        // handler.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the bar to 0..100: with 35 s, 35000 / 350 = 100 at the start
                            // and 17500 / 350 = 50 halfway.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            // The last tick's value is what the next resume starts from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                        // ttsManager is assigned later in onCreate, but clicks can only arrive
                        // once onCreate has returned, so it is set by then.
                        if (sharedPref.getBoolean("voz",true)) {
                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Stops the animation, speaks the pause cue if enabled, and leaves cancelling the timer to
        // its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Leaves for the Pause_13 screen; both flags are raised first so a tick arriving before
        // the activity is gone cancels the timer rather than updating the display.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The spoken text joins the rest cue directly to the exercise name, with no
                    // separator added here.
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent6 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent6);
                overridePendingTransition(0, 0);
                // finish removes this screen from the back stack, so going back from the rest
                // screen does not return to a stale timer.
                finish();

            }
        });
        ImageView right = findViewById(R.id.right);
        // Skips ahead to the Pause_14 screen, the same destination the countdown reaches when it
        // ends normally.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

                Intent intent6 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent6);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mCloseBtn = findViewById(R.id.buttonClose);
        // Opens the close-routine dialog and pauses the countdown until the user decides.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
         // Pauses the exercise and opens a chooser to share the store link as plain text.
         buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the timer starts, so onFinish and later clicks can speak.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // Computed in int arithmetic; 35 * 1000 is far inside the int range.
        long timeLeftInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Starts counting immediately; the user has to press pause to stop it.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so a later exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF and, if onStop interrupted a running countdown, resumes it by triggering
     * the continue button's own handler.
     */
    @Override
        protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Stops a running countdown when the screen is hidden and remembers to resume it; a countdown
     * the user had already paused stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than through the flag, since ticks may not arrive
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave immediately; it opens the same close-routine dialog and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close and
            // continue buttons; none of them resume the timer.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mCloseBtn = dialog.findViewById(R.id.buttonCerrar);
            Button mSalir = dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = dialog.findViewById(R.id.buttonContinuar);

            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Exit returns to the routine screen, shows the interstitial unless the monthly flag
            // is set, and finishes this activity.
            mSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(getApplicationContext(), Clase12ActivityEntreno9.class);
                    startActivity(intent1);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so that any tick before the activity is
                    // destroyed cancels the timer instead of updating the display.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish when the countdown reaches zero without being cancelled.
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }

        // Ending normally always leads to the Pause_14 rest screen, as the right button does.
        Intent intent14 = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent14);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // The banner request is built only for users whose monthly flag is false, because this
        // method is only called in that case.
        final AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
     * Forwards the lifecycle to the banner; the null check covers the case where the view was not
     * found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the banner while the screen is not in the foreground mirrors the resume above.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Used both at startup and after each closed interstitial, so one ad is requested at a time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
