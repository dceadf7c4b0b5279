/*
 * Shows one timed exercise of a superset routine. It loads the exercise text and an animated GIF,
 * then counts down 35 seconds with a reversed progress bar and a seconds label, and afterwards
 * opens the following pause screen. Pausing is cooperative: buttons and lifecycle callbacks set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick. The continue
 * button then builds a fresh timer from timeRemaining, the last value a live tick stored. Voice
 * prompts and the end whistle follow flags in the default shared preferences, while subscription
 * flags kept in a separate private file decide whether banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private ProgressBar progressBar;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    /**
     * Countdown length in seconds. It also serves as the progress divisor, so that the full length
     * maps to a bar value of 100.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the next tick cancel the timer. isPaused means the timer may resume later;
     * isCanceled means the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It starts at 0,
     * only ticks write it, and the continue button uses it as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * One-shot flag: onStop sets it only when it stops a running timer, and onStart clears it
     * before restarting that timer.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private file holding the subscription booleans. It is separate from the default preferences
     * that hold the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Name of the following exercise, spoken after the pause prefix both on the next button and
     * when the countdown ends.
     */
    String ejercicioNext;

    /**
     * Get the preference object from shared prefs
     * @return SharedPreferences object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Going through the application context means every caller
        // reads the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call returns a new editor, and its changes take effect only when the caller commits
        // them.
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread. Its boolean result is not checked
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set vertical orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = this.getResources().getString(R.string.man_m1_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m1_2);
        // Asset file name that is read into memory just below.
        ejercicioGif = "man_m1_2.gif";
        // Passed unchanged as the video extra to the detail screen.
        ejercicioVideo = "C91TAswn1yw";
        ejercicioNext = this.getResources().getString(R.string.barra_m1_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes;
        // The whole GIF is read into a byte array first. If opening or reading fails, the
        // exception is swallowed, the view shows no animation and the countdown still runs.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicio3 = (ImageView) findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout aboutClsActivity = (LinearLayout) findViewById(R.id.info);
        aboutClsActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag only stops the timer at its next tick. The countdown comes back only
                // through the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed duration kept as text and parsed below; "35" gives a 35000 ms timer.
        String time = "35";


        duration = Integer.parseInt(time);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is false the banner loads, whatever
        // the biyearly and yearly flags hold; the nested checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Logic to resume the timer when the continue button is clicked
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Re-create the timer with the remaining time
                long timeRemaining = MainActivity3.this.timeRemaining;
                // The old timer is cancelled first so that two timers never update the label and
                // bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same mapping as the first timer: the divisor is duration*10, which
                            // is 350 for 35 seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling here is how pause and leave take effect. timeRemaining
                            // keeps the value of the last live tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz defaults to true, so prompts play until the user turns them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned near the end of onCreate. Clicks can only arrive
                    // after onCreate returns, so it is set by then.
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Logic to pause the timer when the pause button is clicked
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel at its next tick and keeps
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tit = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The pause prefix and the name are joined with no separator added.
                    ttsManager.initQueue(tit + name);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                // Zero transition animations make the switch instant. finish removes this screen,
                // so going back from the pause screen does not return here.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tit = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(tit + name);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself inside its constructor.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //get view objects
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //set the inverse rotation
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        long timeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Worked example: with duration 35 the divisor is 350, so 35000 ms gives 100,
                    // 17500 gives 50 and 349 gives 0. The label shows whole seconds, so 34999 ms
                    // reads as 34.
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

        //Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // A new ad is requested after each close so that a loaded one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, done once here; later loads come from the close listener.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one right after onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: a new timer from timeRemaining plus the spoken
            // continue prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is suspended. If the user had already paused or is leaving, nothing
        // changes, and the screen stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses the timer and the
        // animation.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Logic to execute when the countdown timer finishes
        // Set the progress of the progress bar to 0
        progressBar.setProgress(0);

        // pito defaults to true, so the whistle plays unless the user disabled it.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());


        if (sharedPref.getBoolean("voz", true)) {
            String tit = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(tit + name);
        }

        // When the countdown ends the screen always moves to Pause_4, the same target as the next
        // button.
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner
                .loadAd(adRequest);
        // Both callbacks are empty, so load and close events cause no action.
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
        // The banner is looked up in onCreate even when hidden, so these forwards also reach a
        // hidden banner.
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



    private void requestNewInterstitial() {
        // A fresh request is built for every load.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class, so its handlers reach the activity's preferences, interstitial, flags and
     * finish.
     */
    private class DialogCerrarRutina {
        // Dialog asking whether to leave the routine
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //get widgets for dialog
            ImageView butCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button butSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button butContinuarEntrenando = (Button) dialog.findViewById(R.id.buttonContinuar);

            butCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            butSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started before this activity finishes, so it takes
                    // this screen's place.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // lookups do not change that outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // This activity is finished below. Setting the flag makes the running timer
                    // cancel itself at its next tick.
                    isCanceled = true;
                    // The dialog is dismissed before finish so that it does not outlive the
                    // activity.
                    dialog.dismiss();
                    finish();
                }
            });

            // This only closes the dialog. The timer stays paused until the on-screen continue
            // control is pressed.
            butContinuarEntrenando.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            //show dialog
            dialog.show();
        }
    }

}
