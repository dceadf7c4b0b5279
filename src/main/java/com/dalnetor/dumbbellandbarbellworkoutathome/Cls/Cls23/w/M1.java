/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from the assets,
 * counts down 50 seconds on a text view and a progress bar, and at zero plays a whistle, speaks
 * the next exercise's name and opens P2. Pause, continue, skip, info, share and close controls all
 * act through two shared flags, isPaused and isCanceled, which the running timer reads on every
 * 100 ms tick and cancels itself on. timeRemaining carries the last ticked time, so continuing
 * builds a new timer from it, and onStop/onStart pause and resume a countdown that was running
 * when the activity left the foreground. A bottom banner and an interstitial ad are used unless
 * the monthly subscription flag in the MyPrfDB preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Set by every control that interrupts the exercise; the timer does not stop at once but
     * cancels itself on its next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise through the left arrow, skip or the exit dialog, so the
     * countdown cannot finish and open P2 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; ticks after a pause skip the update, so this
     * keeps the value from just before the pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    /**
     * Holds the subscription flags, separate from the default shared preferences that hold the
     * voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    //Get info boolean value
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean bValue) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(itemName, bValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Used only to announce what comes next; the screen actually opened afterwards is P2.
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_23);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory and handed to the view; an IOException is swallowed,
        // so the screen still opens without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linear = findViewById(R.id.info);
        // Opening the detail screen sets isPaused before onStop runs, so onStop does not arm
        // resumeOnStart and the countdown stays paused on return until continue is tapped.
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The "voz" and "pito" settings read from here both default to true when never stored.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; 50 gives the 50 000 ms countdown started below.
        duration = Integer.parseInt("50");

        ImageView detailE1 = (ImageView) findViewById(R.id.buttonInfoClases);
        detailE1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases23NoEquip(M1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden, and the nested biyearly
        // and yearly checks only repeat that; a stored biyearly or yearly flag alone still loads
        // the banner.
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

        ImageView buttonS = (ImageView) findViewById(R.id.continuar);
        buttonS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the old timer first keeps two timers from running at once, since
                // isPaused is cleared here and an old timer would otherwise keep ticking.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long m = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(m, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Same tick logic as the first timer in onCreate, so progress is
                            // scaled by the full duration, not by the time left at resume.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            int mProgressStatus = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(mProgressStatus);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String c = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(c);
                }
            }
        });

        ImageView buttonS2 = (ImageView) findViewById(R.id.pausa);
        buttonS2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the timer notices it on its next tick and cancels,
                // leaving timeRemaining at its last live value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String c = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(c);
                }
                isPaused = true;
            }
        });

        ImageView buttonS3 = (ImageView) findViewById(R.id.left);
        buttonS3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so onStop will not arm a resume; the dialog's continue
                // button only dismisses it, and the countdown restarts only from the on-screen
                // continue button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonS4 = (ImageView) findViewById(R.id.right);
        buttonS4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel on its next tick instead of reaching
                // onCountdownFinish and opening P2 again; unlike onCountdownFinish, this activity
                // is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String c = getResources().getString(R.string.pausa);
                    String d = ejercicioNext;
                    ttsManager.initQueue(c + d);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch to P2 immediate.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                // Unlike the left arrow, only isPaused is set here, as in onBackPressed.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses first, since the chooser and the receiving app cover this screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts; click handlers that speak through it can only run
        // after onCreate returns, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int lengthInSec = duration;
        int lengthInmillis = lengthInSec * 1000;
        countDownTimer = new CountDownTimer(lengthInmillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Worked example: at 37 450 ms left the text shows 37 and the progress is
                    // 37450 / (50 * 10) = 74, so the value falls from 100 at the start toward 0.
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int mProgressStatus = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(mProgressStatus);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loadedState = mInterstitialAd.isLoaded();
        // Reloading after every close keeps an ad ready each time the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the simulated click so a later onStart does not resume twice; the click
        // runs the continue handler, which restarts the animation, speaks the resume cue and
        // starts a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; if it was already paused or cancelled, coming
        // back keeps it stopped. The timer is cancelled directly rather than waiting for a tick to
        // see isPaused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key shows the exit dialog instead of leaving, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish, so only when the countdown hit zero without a pause or
     * cancel; finish() keeps back from P2 from returning here.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle setting defaults to on when never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String c = getResources().getString(R.string.pausa);
            String d = ejercicioNext;
            ttsManager.initQueue(c + d);
        }
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // banner
        AdRequest req = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener's callbacks are empty, so loading or closing the banner triggers nothing
        // here.
        mBottomBanner.loadAd(req);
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

        // The banner gets the activity's resume, pause and destroy calls even when hidden for
        // subscribers.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called once from onCreate and again from onAdClosed, each time with a request marking
        // DEVICE_ID as a test device.
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exit confirmation built and shown by its constructor; callers only create an instance and do
     * not keep it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonC = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonS = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCon = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the class list, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // biyearly and yearly checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes the running timer cancel itself on its next tick, so onCountdownFinish
                    // does not open P2 after leaving.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the on-screen continue
                    // button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
