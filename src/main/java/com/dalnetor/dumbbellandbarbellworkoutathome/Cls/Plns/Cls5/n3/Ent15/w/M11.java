/*
 * Runs one timed exercise step of a workout: it shows the exercise's looping GIF from assets,
 * counts down 35 seconds on a label and a progress bar, and on finishing plays a whistle,
 * optionally speaks the next exercise name and opens P12. The countdown callbacks and the button
 * handlers share isPaused, isCanceled and timeRemaining. Each tick cancels the timer once either
 * flag is set, and the continue button builds a fresh timer from the saved remaining time. onStop
 * and onStart pause and resume a running countdown on their own. A bottom banner and an
 * interstitial ad are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    /**
     * Passed as the test device id in every banner and interstitial ad request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; the timer lengths and the progress divisor are derived from it.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by any handler that leaves or interrupts the countdown; the running timer reads both on
     * each tick and cancels itself when either is true, so setting them is how the screen stops
     * the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, which is where the continue button
     * restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart knows to resume it
     * rather than leave a user pause in place.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Names the file holding subscription flags, kept apart from the default preferences that hold
     * the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a flag that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /* DIALOG-INFO */
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, which cancels the timer on its
        // next tick; the countdown stays stopped until the continue button is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(M11.this);
            }
        });

        // Exercise data for this step; ejercicioNext is the name spoken when moving on.
        ejercicioName = this.getResources().getString(R.string.z74);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = this.getResources().getString(R.string.z78);

        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView title = this.findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be read the catch leaves the view without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        int id = R.drawable.ic_tool_8;
        final String title1 = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView iconoejer = this.findViewById(R.id.ejer11);
        iconoejer.setImageResource(id);
        LinearLayout lay = this.findViewById(R.id.info);
        // Pauses like the info button, then opens the detail screen, which must read the same four
        // extra keys used here.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the user's "voz" (speech) and "pito" (whistle) switches; both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is true the banner is hidden; otherwise an ad request
        // is made for it.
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

        /* PAUSE - CONTINUE */
        final ImageView btnAction = findViewById(R.id.continuar);
        // Resumes after any pause: clears both flags, restarts the GIF and replaces the timer with
        // one that runs only for the saved timeRemaining.
        btnAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking and finishing at
                // once, which would open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales time left to a 0 to 100 value. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50, while the label
                            // shows 17500 / 1000 = 17 because integer division truncates.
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

                // Speaks only when the voice setting is on; ttsManager is set in onCreate before
                // any click can arrive.
                if(sharedPref.getBoolean("voz", true)) {
                    String fstStr = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fstStr);
                }
            }
        });

        final ImageView btnPause = findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick and timeRemaining
                // keeps the last value for the continue button.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String secStr = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(secStr);
                }
                isPaused = true;
            }
        });

        final ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer before this screen finishes, so a late tick cannot
                // fire onCountdownFinish and open P12 after P11 has been opened.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String secStr = getResources().getString(R.string.pausa);
                    String thStr = ejercicioName;
                    ttsManager.initQueue(secStr + thStr);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to P12, the same screen a finished countdown opens, after stopping
                // the timer through both flags.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String thrtStr = getResources().getString(R.string.pausa);
                    String ffStr = ejercicioNext;
                    ttsManager.initQueue(thrtStr + ffStr);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* DIALOG-CERRAR */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stops the GIF and the countdown while the close dialog is shown; leaving or
                // resuming is decided in that dialog.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Pauses before opening the system share chooser with a plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /* PROGRESSBAR */
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes its shrinking value drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish speaks through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown for the full duration, 35 * 1000 = 35000 ms with a 100 ms step; its
        // onTick matches the one in the continue handler.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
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
        };

        countDownTimer.start();

        /* INTERSTITIAL */
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts the GIF on every return; the countdown resumes only when onStop had interrupted
        // it, by replaying the continue button's handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a screen the user paused stays paused
        // after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog, so back never leaves the screen
        // without confirmation.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the leave-routine dialog in its constructor; its close and continue buttons
     * only dismiss it, leaving the countdown paused until the continue button on the screen is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed by back or an outside tap, which has the same
            // effect as its continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is stopped by the flag below, and this screen is finished at the
                    // end.
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));

                    // The interstitial is shown only when the monthly subscription flag is false.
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

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches zero: empties the bar, plays the whistle and speech if
     * enabled, then opens P12 without a transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String fstStr = getResources().getString(R.string.pausa);
            String secStr = ejercicioNext;
            ttsManager.initQueue(fstStr + secStr);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner ads use the same request shape as the interstitial, including the test device id.
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is forwarded the activity's resume, pause and destroy calls so it can stop
        // and release its work with the screen.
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
        // Builds a fresh request on each call, both at startup and after each interstitial is
        // closed.
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
