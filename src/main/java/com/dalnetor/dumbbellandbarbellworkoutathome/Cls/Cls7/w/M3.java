/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a text timer and progress bar, then moves
 * on to the P4 screen. Pause, continue, left, right, info, share and close all work through the
 * shared isPaused and isCanceled flags, which the countdown callbacks check on each tick, so
 * setting either one makes the timer cancel itself at its next tick. Continue builds a new timer
 * from timeRemaining, and onStop and onStart reuse that path to pause and resume around the screen
 * going out of view. Voice prompts and the whistle depend on default preferences, while the ads
 * depend on a subscription flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it sets both the timer start (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the run; a running countdown cancels itself on the next tick
     * where this is true, and onStop leaves an already paused run paused.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit button; like isPaused it stops
     * the countdown, and onStop then does not schedule a resume.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Default preferences holding the "voz" switch for spoken prompts and the "pito" switch for
     * the whistle; both read as on when never saved.
     */
    private SharedPreferences sharedPref;

    /**
     * Preference file for subscription flags keyed by the SubsActivity ids, kept apart from the
     * default preferences used for voice and whistle.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    /**
     * Returns a new editor on each call, so each save is a separate edit.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String ent) {
        return getPreferenceObject().getBoolean(ent, false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String ent, boolean value) {
        getPreferenceEditObject().putBoolean(ent, value).commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext, ejercicioGif;

    /**
     * Milliseconds left as of the last active tick, which continue restarts from; it stays 0 until
     * the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared by onStart when it resumes
     * it, so each interruption resumes at most once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise text, asset name, video id and next-exercise name are fixed here and reused
        // by the info screen, voice prompts and the finish handler.
        ejercicioName = this.getResources().getString(R.string.z17);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z17);
        ejercicioGif = "z17.gif";
        ejercicioVideo = "mDIeogZ8SYQ";
        ejercicioNext = this.getResources().getString(R.string.z18);

        // This screen hides icons ejer11 to ejer15 of the shared layout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before starting it; if the asset cannot be read
        // the view stays empty and the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen only sets isPaused, and the timer cancels itself on its next
        // tick. Because onStop then finds isPaused already set, coming back does not auto-resume,
        // and the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases7NoEquip dialogInfoClases7NoEquip = new DialogInfoClases7NoEquip(M3.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false the banner is loaded.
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

        ImageView continuar = findViewById(R.id.continuar);
        // A cancelled timer is not resumed, so continue builds a new one starting at
        // timeRemaining, first cancelling any earlier timer so two never tick at once. For
        // example, if the last active tick stored 23400 ms, the new timer starts at 23400 ms and
        // shows 23.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long continuedTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continuedTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: remaining milliseconds divided by
                            // duration * 10.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but this listener only runs on a click
                // after onCreate has finished.
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceOutText = M3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceOutText);
                }
            }
        });

        // Pause stops the GIF and sets the flag; the timer cancels itself on its next tick,
        // leaving timeRemaining at the last shown value for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String voiceOutText = M3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceOutText);
                }
                isPaused=true;
            }
        });

        ImageView imageLeft = (ImageView) findViewById(R.id.left);
        // Setting both flags makes the old timer cancel itself on its next tick instead of running
        // on behind the next screen; overridePendingTransition(0, 0) turns off the switch
        // animation.
        imageLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voiceOutText = M3.this.getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(voiceOutText);
                }
                Intent i = new Intent(M3.this,P3 .class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Opens P4, the same screen the countdown opens when it finishes.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voiceOutText = M3.this.getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(voiceOutText);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; dismissing the dialog without exiting leaves the run
        // paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Sharing also pauses the run, so the timer does not keep counting while the chooser is
        // open.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, which mirrors the direction in which the bar fills as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, since the finish handler and the click listeners
        // speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInSeconds = duration;
        final int durationInMillis = durationInSeconds * 1000;

        // First countdown: 40000 ms with a tick every 100 ms; each active tick updates the text,
        // the bar and timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener loads a fresh ad each time one is closed, so a later exit has one to show;
        // the first load is requested right after.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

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
        // Restarts the GIF on every start. When onStop interrupted a running countdown, a
        // programmatic click on continue reuses its restart and voice prompt logic.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Only a run that is still active is marked for resume; one already paused or cancelled
        // stays as it is.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Close Dialog
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back does not close the screen; it opens the
        // exit dialog and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Close routine dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so creating an instance is enough. It is
         * cancelable, so Back or an outside touch dismisses it like the close and continue
         * buttons, leaving the run paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Close
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Buttons
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit returns to Cl7Act and shows the interstitial unless the monthly flag is
                    // set; isCanceled is set before finish so any remaining tick cancels the
                    // timer.
                    startActivity(new Intent(getApplicationContext(), Cl7Act.class));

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
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero: empties the bar, plays the whistle and speaks the next
     * exercise name as the preferences allow, then replaces this screen with P4 without a
     * transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voiceOutText = M3.this.getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(voiceOutText);
        }

        Intent intent = new Intent(this, P4.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; only called from onCreate when the monthly flag is false.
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // with the screen.
        if (mBottomBanner != null) { mBottomBanner.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); }
    }

    /**
     * Builds a new request each time, used for the first load and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
