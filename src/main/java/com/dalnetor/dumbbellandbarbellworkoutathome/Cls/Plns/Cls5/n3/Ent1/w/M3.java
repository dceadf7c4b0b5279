/*
 * Runs one timed exercise screen in a workout routine: it shows the exercise's animated GIF and
 * title, counts down from 45 seconds with a progress bar, then moves on to the next exercise
 * screen, P4. The play, pause, previous and next buttons share the isPaused, isCanceled and
 * timeRemaining fields with the countdown, which cancels itself on its next tick once either flag
 * is set. Voice prompts and a whistle depend on the "voz" and "pito" flags in the default
 * preferences. Subscription flags in a separate preferences file decide whether the banner and the
 * interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.C5N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.DialogInfoClases5Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Preferences file holding the subscription booleans, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Set once in onCreate; the name becomes the title and the extras for the detail screen, and
     * ejercicioNext is spoken when moving forward to P4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Read by every onTick; setting either flag makes the running timer cancel itself on its next
     * tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, so the play button can restart the countdown where it
     * stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Length of the exercise in seconds; it sets the starting milliseconds and the divisor for the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,
                                             boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and marks the timer paused before showing the info dialog,
                // so the countdown stops while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno1(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imageHeader = findViewById(R.id.image);
        imageHeader.setImageResource(R.drawable.clases_05);

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);
        GifImageView gv = findViewById(R.id.gifImageView);
        this.gifImageView = gv;
        // If the asset cannot be read, the view stays empty and the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gv.setBytes(bytes);
            gv.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imgTool3 = findViewById(R.id.ejer3);
        imgTool3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout buttonInfo2 = findViewById(R.id.info);
        buttonInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, so the exercise lasts 45 seconds.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result: when it is true the banner is hidden, whatever
        // the nested checks return, and when it is false the banner is loaded.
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

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from the remainder saved by the last tick; clearing both flags is needed
                // or the new timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemaining = M3.this.timeRemaining;

                // Aktualisierungsintervall festlegen
                long updateInterval = 100;

                // Each press cancels the earlier timer and starts a fresh one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate, but it starts from the
                // saved remainder instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, updateInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pruefe, ob die Animation pausiert wurde
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Zeit anzeigen
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // ProgressBar aktualisieren
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is duration × 10 = 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and values near 0 give 0; the display shows whole seconds,
                            // so 44999 ms reads 44.
                            progressBar.setProgress(progress);

                            // Restzeit speichern
                            M3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice prompt defaults to on when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; setting isPaused makes it cancel itself within
                // one tick, and timeRemaining keeps the last value written.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView buttonLast = findViewById(R.id.left);
        buttonLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer before this screen finishes, so its onFinish
                // cannot start P4 as well.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }

                // Goes back to the previous exercise screen without a transition animation and
                // removes this one from the back stack.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }

                // Skips ahead to the same screen the countdown would open when it finishes.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leave-routine dialog and pauses the countdown; closing the dialog does
                // not restart it.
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

                // Pauses the exercise and offers the app's store link as plain text through the
                // system chooser.
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the shrinking progress drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the first countdown starts, so every button handler and onCountdownFinish
        // can queue speech.
        ttsManager.init(M3.this);

        // 45 × 1000 = 45000 ms for the first run.
        long timeRemaining = duration * 1000;

        // Aktualisierungsintervall festlegen
        long updateInterval = 100;

        // Starts at once when the screen is created, ticking every 100 ms, until a flag is set or
        // the time runs out.
        countDownTimer = new CountDownTimer(timeRemaining, updateInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pruefe, ob die Animation pausiert wurde
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Zeit anzeigen
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // ProgressBar aktualisieren
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Restzeit speichern
                    M3.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded here so it is ready to show when the user leaves the routine from the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so another ad is ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped, then presses play in code when the countdown was
        // running before the screen was hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a timer the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the leave dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when the countdown reaches zero without a flag being set; it resets the bar, plays
     * the whistle and voice prompt if they are enabled, and opens P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" has never been stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finishing removes this screen, so back from P4 does not return here.
        finish();
    }

    /**
     * Adjusting the Bottom Banner
     **/
    private void setUpBottomBanner() {

        // Called only when the monthly subscription flag is false.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null check covers screens where the view lookup returned nothing; the banner is paused
        // and resumed with the activity.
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
     * Builds a fresh request each time; it is used both at creation and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }



    /* Dialog asking whether to leave the current routine */

    private class DialogCerrarRutina {
        /**
         * Built and shown in the constructor, so creating an instance is enough to show the
         * dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button finish = dialog.findViewById(R.id.buttonSalir);
            Button resume = dialog.findViewById(R.id.buttonContinuar);

            /* Setting Up the Close button*/
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and the ones below it in the same task before opening
                    // the routine overview screen C5N3E1.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C5N3E1.class);
                    startActivity(intent);
                    // Only when the monthly flag is false is the interstitial shown; the nested
                    // checks do not change that.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the countdown on its next tick, so onFinish cannot open P4 after the
                    // routine was left.
                    isCanceled = true;
                }
            });

            /* Setting Up the Resume button*/
            resume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
