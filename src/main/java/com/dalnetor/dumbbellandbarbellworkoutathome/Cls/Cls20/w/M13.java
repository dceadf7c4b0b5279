/*
 * Runs one timed exercise screen within a sequence of exercises. It shows a title, a GIF read from
 * the assets, and a 40-second countdown that updates a text field and a rotated progress bar. The
 * continue, pause, left and right buttons steer the countdown through the shared isPaused and
 * isCanceled flags and the saved timeRemaining. Left opens P13, while right or the end of the
 * countdown opens P14, and each of these finishes this screen. Spoken cues play only when the
 * "voz" preference is on, and the banner ad loads only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {


    /**
     * Every handler that pauses, leaves or resumes the screen stops or starts this animation
     * alongside the timer, so the GIF and the countdown stay in step.
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    ////////////  TTS
    private TTSManager ttsManager = null;
    ////////////  TTS
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Every onTick checks both flags, and when either is true that tick cancels its own timer
     * instead of updating the views. So setting a flag stops the countdown within one 100 ms
     * interval.
     */
    private boolean isPaused = false;
    /**
     * Only the left, right and exit actions set this flag. It tells onStop that the screen is
     * being left on purpose, so no automatic resume is scheduled.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Holds the millisUntilFinished of the last tick that ran while unpaused. The continue button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a timer was actually running. onStart then clears it and resumes
     * once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;


    /**
     * Subscription flags are read from this named file, which is separate from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Shared Pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so a user with no saved subscription sees
        // ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks the calling thread until the flag is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //Shared Pref

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicioName is spoken when going back, and ejercicioNext is spoken when moving forward
        // or when the countdown ends.
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";
        ejercicioNext = getResources().getString(R.string.z46);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_20);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory at once. If it cannot be opened, the view
            // stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // These final copies let the anonymous listener below capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView tool13 = (ImageView) findViewById(R.id.ejer13);
        tool13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = findViewById(R.id.info);
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Setting only isPaused cancels the timer on its next tick. Because isPaused is
                // then already true, onStop does not arm resumeOnStart, so after returning from
                // the detail screen the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 seconds. The first timer runs 40 * 1000 = 40000 ms, and 40 * 10 = 400 is the
        // divisor that turns milliseconds into progress: 40000 ms gives 100, 20000 ms gives 50,
        // and 0 ms gives 0.
        duration = Integer.parseInt("40");


        ImageView btnInfoClases = findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Pauses the GIF and the countdown before the info dialog is built, so time does
                // not run while the user reads it.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases20NoEquip alert = new DialogInfoClases20NoEquip(M13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        /* Disable ads as user has VIP subscription items */
        boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The banner is hidden whenever the monthly flag is true. Only in the else branch is
        // setUpBottomBanner called to request an ad.
        if (monthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView btnIcon = findViewById(R.id.continuar);
        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Resumes the countdown by clearing both flags. Any earlier timer is canceled
                // first, so two timers never write timeRemaining at once. A new timer then starts
                // from the saved remainder, because a canceled timer is not restarted here.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same formula as the first timer. For example, if 12300
                            // ms remain, the text shows 12 and the progress is 12300 / 400 = 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so cues are spoken unless the setting was stored as
                // false.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is ready by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The timer is not canceled here. It stops on its next tick, and timeRemaining
                // keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume for this screen, which is about to finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the previous exercise appear
                // instant.
                M13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // This mirrors the left button, but it speaks the next exercise's name and opens
                // P14.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                M13.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Shows the exit dialog and leaves the countdown paused. Dismissing the dialog
                // does not resume it.
                final DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Pauses the workout before handing off to the system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ////////////////////TTS
        ttsManager = new TTSManager();
        // TTS is initialized before the first timer starts, so onCountdownFinish can always reach
        // ttsManager.
        ttsManager.init(this);
        ////////////////////TTS

        countDownTimer = new CountDownTimer(duration *1000, 100) {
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
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad whenever one is closed keeps a freshly loaded interstitial available
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resuming by performClick reuses the continue handler, so the resumed timer starts from
        // timeRemaining and the continue cue is spoken.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume here. It is canceled directly
        // rather than waiting for a tick, because ticks may not be delivered while the screen is
        // stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing the screen, and pauses the workout
        // while it is open.
        final DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself, so callers keep no reference to it. The
     * close and continue buttons only dismiss it and leave the timer paused until the continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen, shows the interstitial only when the monthly flag
                    // is false, sets isCanceled, and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));
                    boolean monthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthly) {
                        boolean biyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown. This screen is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from whichever timer reaches zero. It zeroes the bar, plays a whistle if "pito" is on
     * (true by default), speaks the next exercise, and moves on to P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        startActivity(new Intent(M13.this, P14.class));
        M13.this.overridePendingTransition(0, 0);
        finish();
    }

    /* Method to show bottom ads */
    private void setUpBottomBanner() {
        // Both this request and the interstitial request register DEVICE_ID as a test device.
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
        // Passes the activity lifecycle on to the banner so it pauses while the screen is in the
        // background and is released on destroy.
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
        // Called once at creation and again after each interstitial closes, so show() in the exit
        // dialog usually has a loaded ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Device ID for ads testing
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
