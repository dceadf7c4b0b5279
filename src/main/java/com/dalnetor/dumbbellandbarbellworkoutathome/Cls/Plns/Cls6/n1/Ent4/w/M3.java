/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and animated
 * GIF, counts down 20 seconds with a number and a progress bar, then opens the next screen. The
 * countdown is steered by two shared flags, isPaused and isCanceled, checked on every tick: any
 * click that pauses, skips or exits sets them so the running timer cancels itself on its next
 * tick, while timeRemaining keeps the last shown time for the continue button to restart from.
 * onStop stops a running timer, and onStart replays a continue click to resume it. Spoken cues and
 * the whistle depend on the "voz" and "pito" default preferences, while subscription flags in a
 * separate preference file decide whether the banner loads and whether the interstitial is shown
 * on exit. Leaving by the close button or the back key goes through a confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Passed as the test device on every banner and interstitial ad request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file holding subscription flags; it is a different store from the
     * default preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences, read only for the "voz" (speech) and "pito" (whistle) switches, both of
     * which count as on when unset.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Once true, the next timer tick cancels the timer instead of updating the display; only the
     * continue button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer still ticking stops rather than finishing and
     * opening the next exercise a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen by an unpaused tick; the continue button builds its
     * new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    //banner
    private AdView mBottomBanner;
    //interstitial
    private InterstitialAd mInterstitialAd;
    //gif
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from the MyPrfDB file; an absent key reads as false, meaning not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored by the time this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested here, before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        //boton informacion
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown silently, with no spoken cue; the user
        // resumes with the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(M3.this);
            }
        });

        //variables comun a todas las actividades
        Resources res = getResources();

        // These five values feed the title, the GIF asset, the detail screen and the cue spoken
        // when moving to the next exercise.
        ejercicioName = res.getString(R.string.z38);
        ejercicioDesc = res.getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = res.getString(R.string.z39);

        ImageView e = findViewById(R.id.image);
        e.setImageResource(R.drawable.clases_06);
        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
            // can't be read, the view gets no bytes and the countdown still runs.
            gifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView e3 = findViewById(R.id.ejer3);
        e3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout ll = findViewById(R.id.info);
        // The detail screen gets the exercise title, description, GIF asset name and video id as
        // extras; the countdown is paused first.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M3.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timer runs duration * 1000 ms and the progress formula
        // divides by duration * 10.
        duration = Integer.parseInt("20");
        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when none is set is an ad
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Call the function below to show the banner ads in each screens
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume the countdown from the remaining time
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // After a pause, timeRemaining holds the value from the last tick before the
                // pause, so the resumed count can start up to one 100 ms tick earlier than the
                // moment of pausing.
                long toMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any previous timer is cancelled first so that two timers never tick into the
                // same views.
                countDownTimer = new CountDownTimer(toMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining ms onto 0–100: with duration 20 the divisor is 200,
                            // so 20000 ms gives 100, 10000 ms gives 50 and 199 ms gives 0.
                            int progressBarProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only if the "voz" preference is on, which is the
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer keeps running until its next tick, at most 100 ms later, which sees
                // this flag and cancels it.
                isPaused = true; // set isPaused to true to pause the countdown timer
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the next screen opens, so the old timer can't reach
                // onFinish and open the following exercise as well.
                isPaused = true; // set isPaused to true to stop countdown timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pausa + name);
                }
                // Goes back to the screen before this exercise; the transition animation is turned
                // off and this activity finishes so it doesn't stay in the back stack.
                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView forward = findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // set isPaused to true to stop countdown timer
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(pausa + name);
                }
                // Skipping forward goes to the same screen that a finished countdown opens, with
                // the same cue naming the next exercise.
                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //boton cerrar y flecha atras
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; choosing to continue in the dialog only
                // dismisses it, so the countdown stays paused until the continue button is
                // pressed.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });
        //timer
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar appears to empty from the opposite side as progress
        // falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //voz
        ttsManager = new TTSManager();
        // Must be set up before any click can call initQueue, since every spoken cue goes through
        // this object.
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long toMillis = duration * 1000L;

        // Start the first timer
        countDownTimer = new CountDownTimer(toMillis, 100) {
            // Same tick logic as the continue button's timer: it updates the views and
            // timeRemaining while running, and cancels itself once paused or canceled.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Integer division: 12345 ms / 200 gives 61.
                    int progressBarProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of this check is not used.
        mInterstitialAd.isLoaded();
        // Prepare the Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            // Each closed interstitial triggers a new load, so one is ready the next time the exit
            // dialog shows it.
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Initiate the Interstitial Ad and load the ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Clearing the flag first means a later onStart only resumes again if onStop sets it once
        // more.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked to resume; one already
        // paused or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the gif animation
        gifImageView.stopAnimation();
    }

    /**
     * The back key doesn't leave directly; it pauses and asks for confirmation through the same
     * dialog as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero without being cancelled: it empties the bar, plays the
     * optional whistle and cue, then opens the next exercise and finishes this one.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Start the next activity
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(pausa + name);
        }
        // The next exercise opens without a transition animation, and finishing keeps this screen
        // out of the back stack.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without any of the three subscription flags.
     */
    private void setUpBottomBanner() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called, and both of its callbacks are
        // empty.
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
     * The banner is resumed, paused and destroyed along with the activity; the null checks hold
     * because the view is looked up in onCreate even when it is hidden.
     */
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

    // Load a new interstitial.
    private void requestNewInterstitial() {
        // Reuses the same test-device request setup as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //-----------------------------------------------------------------------------
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation; its buttons close the dialog, continue (also
         * just close), or leave the workout.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it the same way the close
            // icon and continue button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //inicia views
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Return to the workout overview
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class);
                    startActivity(i);
                    // The interstitial is shown only when none of the three subscription flags is
                    // set; subscribers leave with no ad.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Do nothing here
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        //Do nothing here
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        //Do nothing here
                    } else {
                        // Shown after the overview activity has been started.
                        mInterstitialAd.show();
                    }
                    // The flag makes any timer still ticking cancel itself instead of advancing to
                    // the next exercise. The dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog; isPaused stays true, so the countdown resumes only
            // through the continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
