/*
 * Runs one timed exercise screen. It shows the exercise's title and animated GIF, counts down 20
 * seconds with a progress bar and on-screen seconds, and then moves on to the P6 screen. Pausing
 * works through the isPaused and isCanceled flags: the timer's onTick checks them, so the next
 * tick cancels the timer. Meanwhile timeRemaining keeps the last remaining milliseconds, and the
 * continue button restarts the count from that value. onStop and onStart use resumeOnStart to stop
 * a running count when the screen is hidden and resume it on return. Spoken cues and a whistle
 * depend on the "voz" and "pito" default preferences, and ads are shown unless a monthly
 * subscription flag is stored in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.Clase6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.DialogInfoClases6Nivel1Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields below are shared between the click handlers, the lifecycle methods and the two timer
 * instances created in this class.
 */
public class M5 extends AppCompatActivity {
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It is set once in onCreate and is also the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused makes the current timer cancel at its next tick while still allowing a later
     * resume. isCanceled is also set when leaving the screen, so onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running count was interrupted, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preference file holding subscription flags, kept separate from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a user with no stored flag is treated as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);


        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused so the running timer cancels itself on its next
                // tick before the info dialog opens.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno10(M5.this);
            }
        });

        // The name and description come from string resources and the GIF from assets.
        // ejercicioNext is the exercise announced when moving on.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory. An IOException is
        // swallowed and leaves the view empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the exercise data to the detail screen under the keys titulo, desc, gif
                // and video, after pausing the count.
                Intent i=new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }

        });

        // The default preferences hold the sound settings: "voz" for spoken cues and "pito" for
        // the whistle. Both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds per exercise.
        duration= Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the nested flags hold.
        // Only when that flag is false is an ad requested.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer starts from timeRemaining. Any existing timer is cancelled first,
                // so two timers do not update the view at once.
                long timeToRun = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToRun, 100L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // In a paused or canceled state the next tick cancels the timer without
                        // touching timeRemaining, so the stored value stays the last one shown.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Seconds are truncated, so 15999 ms shows 15.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is ms / (duration * 10). With duration 20, 20000 ms gives
                            // 100 and 10000 ms gives 50, so the bar falls from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume only when spoken cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer. It also keeps onStop, which runs as this
                // activity finishes, from arming a resume.
                isPaused = true;
                isCanceled = true;
                String exactEx = "";
                String previousEx = "";

                if (sharedPref.getBoolean("voz", true)) {
                    exactEx = getResources().getString(R.string.pausa);
                    previousEx = ejercicioName;
                    // Speaks the pause string followed by this exercise's own name, then goes back
                    // to P5.
                    ttsManager.initQueue(exactEx + previousEx);

                }
                final Intent mainIntent = new Intent(M5.this, P5.class);
                M5.this.startActivity(mainIntent);
                // Switches screens with no transition animation, and finish removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                M5.this.finish();
            }

        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                String exactEx = "";
                String nextEx = "";

                if (sharedPref.getBoolean("voz", true)) {
                    exactEx = getResources().getString(R.string.pausa);
                    nextEx = ejercicioNext;
                    // Announces the next exercise, then opens P6, the same screen the countdown
                    // reaches on its own.
                    ttsManager.initQueue(exactEx + nextEx);

                }
                final Intent mainIntent = new Intent(M5.this, P6.class);
                M5.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                M5.this.finish();
            }

        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the count while it is shown.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store-page link as plain text through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        };
        buttonShare.setOnClickListener(onClickListener);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager, progress bar and text view are set before the first timer starts,
        // because its callbacks and onCountdownFinish use them.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is int arithmetic (20000 ms here) widened to long.
        long timeToRun = duration * 1000;
        countDownTimer = new CountDownTimer(timeToRun, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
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
        }.start();
        // The interstitial is loaded now so it can be shown when the user leaves through the exit
        // dialog. onAdClosed loads another so one is ready again.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including right after onCreate.
        gifImageView.startAnimation();


        // Only a count that onStop interrupted is resumed, by replaying the continue button's
        // click so it restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // A count already paused or left is not touched. A running one is cancelled at once rather
        // than on a tick, and marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit confirmation and pauses the count.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building the object shows the dialog; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the dialog's continue button only dismiss it. isPaused stays
            // true, so the count stays stopped until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving returns to the workout screen and shows the interstitial only when
                    // the monthly flag is false. isCanceled ends the timer and blocks any resume.
                    final Intent mainIntent = new Intent(getApplicationContext(), Clase6Nivel1Entreno10.class);
                    M5.this.startActivity(mainIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Either timer calls this when it reaches zero. It zeroes the bar, plays the whistle and
     * speaks the next exercise as the settings allow, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        String exactEx = "";
        String nextEx = "";
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            exactEx = getResources().getString(R.string.pausa);
            nextEx = ejercicioNext;
            ttsManager.initQueue(exactEx + nextEx);
        }
        Intent intend = new Intent(M5.this, P6.class);
        startActivity(intend);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request carrying DEVICE_ID as a test device and loads it into the banner. Both
     * listener callbacks do nothing.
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
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner: resume and pause its refresh with the screen,
        // and destroy it with the activity.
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
     * Loads a fresh interstitial. It is used once in onCreate and again after each one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
