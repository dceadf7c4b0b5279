/*
 * Runs one timed exercise screen of a workout level. It shows the exercise's GIF and title, counts
 * down 35 seconds on a reversed progress bar and a seconds label, then moves on to the Pause_12
 * screen, with an optional whistle and spoken cue. Pausing and resuming share the isPaused,
 * isCanceled and timeRemaining fields: each tick of the active timer checks the two flags and
 * cancels itself when either is set, and resuming builds a fresh timer from the last stored
 * remaining time. onStop and onStart use resumeOnStart to suspend a running countdown while the
 * screen is hidden and resume it when the screen returns. Subscription flags, read from a private
 * preference file, decide whether the banner and exit interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    /**
     * Names the private preference file that holds the subscription flags; the "voz" and "pito"
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and is the base of the
     * divisor that maps remaining time onto the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that stops the countdown; a running timer cancels itself on its next tick
     * once this is true, so timeRemaining keeps the value from the last tick before the pause.
     */
    private boolean isPaused =false;
    /**
     * Set when the screen is being left; like isPaused it stops the timer on its next tick, and it
     * also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; the continue button starts its new timer from
     * this value, which stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and resumes by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Opens the subscription preference file in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag; a key that was never stored reads as false, so the user counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences prefs = getPreferenceObject();
        return prefs.getBoolean(key, false);
    }

    /**
     * Writes a subscription flag with commit, which saves synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }
    /**
     * Builds the screen, wires every control to the shared pause state, hides the banner or loads
     * it depending on subscription, starts the first countdown and preloads an interstitial. The
     * progress bar, timer label and TTS manager are assigned before the timer starts because
     * onTick, onFinish and the button handlers all use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo= "8MSIKTs9b24";
        ejercicioNext = getResources().getString(R.string.barra_m1_4);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // The whole GIF asset is read into memory and handed to the view; if it can't be read, the
        // exception is swallowed and setup goes on without an animation.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the click listener below pass the exercise data as extras to the detail
        // screen.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView si = (ImageView)findViewById(R.id.ejer11);
        si.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen only sets isPaused, so the countdown stops at its next tick.
        // Because onStop then finds isPaused already true, it doesn't set resumeOnStart, and the
        // user has to tap continue after returning.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;
                Intent intent = new Intent(MainActivity11.this,DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoWeider(MainActivity11.this);
            }
        });

        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar= (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume: any existing timer is cancelled first so that two timers never update
                // the label at once, then a new one runs for the stored timeRemaining with 100 ms
                // ticks.
                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration rather than by timeRemaining keeps the
                            // bar continuous across pauses: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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
                // The spoken cue plays unless the "voz" setting has been turned off; a setting
                // that was never stored counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz5 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz5);
                }
            }

        });
        ImageView pausa= (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz9 = getResources().getString(R.string.sn_pause);
                    ttsManager .initQueue(voz9);
                }
                // Only the flag is set here; the timer itself stops on its next tick.
                isPaused =true;
            }

        });
        ImageView backActivity= (ImageView) findViewById(R.id.left);
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the running timer stops at its next tick
                // and onStop does not plan a resume for a screen that is finishing.
                isPaused =true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz12 = getResources().getString(R.string.pausa);
                    String voz13= ejercicioName;
                    ttsManager .initQueue(voz12+voz13);
                }
                // The left arrow goes to Pause_11 and the right arrow to Pause_12. Passing 0, 0 to
                // overridePendingTransition switches off the transition animation, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });
        ImageView nextActivity= (ImageView) findViewById(R.id.right);
        nextActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused =true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz12 = getResources().getString(R.string.pausa);
                    String voz13= ejercicioNext;
                    ttsManager .initQueue(voz12+voz13);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stops at its next
                // tick and stays stopped after the dialog closes, until continue is tapped.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused =true;

            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way; the share text is a store link passed
                // through a system chooser.
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager(); //voice
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run.
        long milis = duration*1000;
        countDownTimer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division shows whole seconds left, so 34999 ms reads as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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


        // The interstitial is built once here and shown only from the exit dialog; closing it
        // requests the next ad, so one is loading for a later show.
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
    /**
     * The GIF restarts on every start. If onStop interrupted a countdown, a simulated click on
     * continue rebuilds the timer from timeRemaining and replays the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is still running is marked for resumption; a screen already paused by
     * the user or being left stays as it is. Cancelling directly here stops the timer at once
     * instead of waiting for a tick.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * The back key opens the exit dialog instead of closing the screen, and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused =true;

    }
    /**
     * Builds and shows the confirm-exit dialog entirely in its constructor, so callers don't keep
     * the instance. Close and continue both only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside the dialog or the back key also dismisses it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving returns to the level screen, and the interstitial is shown only when
                    // none of the three subscription flags is set. Setting isCanceled before
                    // finish stops the timer on its next tick and keeps onStop from planning a
                    // resume.
                    Intent intent = new Intent(getApplicationContext(),Clase1ActivityNivel_1.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    isCanceled =true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
   /**
    * Shared by both timers: it empties the bar, plays the whistle unless "pito" is off, announces
    * the next exercise unless "voz" is off, and replaces this screen with Pause_12 without
    * animation.
    */
   private void onCountdownFinish() {
       progressBar.setProgress(0);
       if (sharedPref.getBoolean("pito", true)) { //si pito está activado
           SoundPool.playWhistle(getApplicationContext());
       }
       if (sharedPref.getBoolean("voz", true)) { //si voz está activado
           String voz12 = getResources().getString(R.string.pausa);
           String voz13= ejercicioNext;
           ttsManager .initQueue(voz12+voz13);
       }
       Intent intent = new Intent(MainActivity11.this, Pause_12.class);
       startActivity(intent);
       overridePendingTransition(0, 0);
       finish();
    }
    /**
     * Requests a banner for non-subscribers; the request registers DEVICE_ID as a test device, and
     * the listener callbacks take no action.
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
    /**
     * Forwards resume to the banner so that its ad activity follows the activity's visibility; the
     * null check covers a banner that was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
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
     * Loads a fresh interstitial with the same test-device request as the banner; it is called
     * once at creation and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
