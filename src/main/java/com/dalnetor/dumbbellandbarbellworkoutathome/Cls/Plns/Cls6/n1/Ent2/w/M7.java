/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds with a progress bar and a seconds label,
 * and then moves on to P8. The flags isPaused and isCanceled are shared by every button handler
 * and both timer instances: handlers set the flags, and a running timer cancels itself on its next
 * tick when either is set, leaving timeRemaining for the continue button to restart from. Speech
 * and a whistle are switched by default-preference flags, while subscription flags in a separate
 * preference file decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Countdown length in seconds, also the base of the progress divisor, so progress = millis /
     * (duration * 10) runs from 100 at the start down to 0.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every timer tick; setting either flag makes the running timer cancel itself on its
     * next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned when leaving the screen or exiting the routine; continuar
     * clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar builds its new timer from this, so
     * the resumed time can differ from the moment of pausing by up to one 100 ms tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to halt a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file that holds the subscription flags, separate from the default
     * preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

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
     * A key that was never stored reads as false, so with no stored subscription the ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String preference) {
        return getPreferenceObject().getBoolean(preference, false);
    }

    /**
     * commit writes synchronously and returns whether it succeeded; that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String preference, boolean value) {
        getPreferenceEditObject().putBoolean(preference, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is halted through isPaused, and only the continuar button restarts
                // it after the dialog.
                new DialogInfoClases6Nivel1Entreno2(M7.this);
            }
        });

        // Name, description, asset GIF name, video id and the following exercise's name are fixed
        // for this screen; ejercicioNext is only spoken, never displayed.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Read the GIF file from assets
        try {
            // If opening or reading the asset fails, the exception is swallowed and the view stays
            // empty while the rest of the screen and the countdown still start.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Set the GIF bytes to the view
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Catch any I/O exceptions that may occur during GIF loading
        }
        ImageView ejer1 = findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausing first keeps the countdown from running behind DetailActCls; on return
                // onStart restarts only the GIF, because resumeOnStart was not set for an already
                // paused timer.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Hides five exercise indicators that this screen does not use.
        ImageView ejer6 = findViewById(R.id.ejer11);
        ejer6.setVisibility(View.GONE);

        ImageView ejer7 = findViewById(R.id.ejer12);
        ejer7.setVisibility(View.GONE);

        ImageView ejer8 = findViewById(R.id.ejer13);
        ejer8.setVisibility(View.GONE);

        ImageView ejer9 = findViewById(R.id.ejer14);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer15);
        ejer10.setVisibility(View.GONE);

        // Default preferences supply the "voz" switch that gates speech and the "pito" switch that
        // gates the whistle, both true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string literal, giving duration = 35 seconds.
        String text = "35";
        int integer = Integer.parseInt(text);
        duration = integer;

        // Initiate bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthlyId flag alone selects the branch: when true the banner is hidden whatever the
        // other two flags hold, and when false the banner is loaded.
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
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the saved remaining time rather than the full duration; for example
                // pausing at 20400 ms left restarts at 20400, showing 20 and progress 20400 / 350
                // = 58.
                long countdownMillis = timeRemaining;

                // Cancels the old instance so two timers never tick at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division: 35000 ms / 350 = 100 at the start and 17500 / 350
                            // = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            // Self-cancel path used by pause, the dialogs and leaving the screen.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String text_continue = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can arrive.
                    ttsManager.initQueue(text_continue);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_pause);
                }
                // The pause takes effect on the next tick, which cancels the timer while
                // timeRemaining keeps its last value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer, so it cannot also
                // reach onFinish and open P8.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_back = getResources().getString(R.string.pausa);
                    String text_action = ejercicioName;
                    // The spoken text joins the pausa string and the exercise name with no
                    // separator.
                    ttsManager.initQueue(text_back + text_action);
                }

                // Opens P7 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_skip = getResources().getString(R.string.pausa);
                    String text_action = ejercicioNext;
                    ttsManager.initQueue(text_skip + text_action);
                }

                // Same destination and announcement as onCountdownFinish, reached early by
                // skipping.
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The countdown stays paused whether the dialog is dismissed or not; only
                // continuar resumes it.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar upside down, so the shrinking progress value
        // drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms, ticking every 100 ms.
        long countdownMillis = duration * 1000;

        // Same tick logic as the continuar timer, but starting from the full duration.
        countDownTimer = new CountDownTimer(countdownMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Starts during creation, so the countdown runs as soon as the screen opens.
        countDownTimer.start();

        // Prepare an InterstitialAd object
        // Sets the ad unit ID of the InterstitialAd object
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //Set ad inquiry listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load next ad
                requestNewInterstitial();
            }
        });
        // First load at startup, so an ad can be ready when the exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation, and a countdown paused by onStop resumes; otherwise the countdown
        // still follows isPaused.
        gifImageView.startAnimation();
        // Clearing the flag first makes the resume happen once per stop; performClick reuses
        // continuar, which also speaks its resume phrase when speech is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at stop time is marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Shows the exit dialog instead of calling super, so the back press does not close the
     * activity.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less dialog with a transparent background inside its constructor;
     * the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed by back or an outside tap, with
            // the same effect as buttonCerrar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // finishAffinity finishes this activity and the ones below it in the task,
                    // then Clase6Nivel1Entreno2 is started.
                    finishAffinity();
                    Intent intent=new Intent(getApplicationContext(),Clase6Nivel1Entreno2.class);
                    startActivity(intent);

                    // As with the banner, only monthlyId decides: the interstitial is shown only
                    // when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes the timer cancel on its next tick so it cannot reach onFinish and open
                    // P8 after exiting.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached when a timer runs out unpaused; progress is zeroed because the last tick can leave
     * it just above 0.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text_back = getResources().getString(R.string.pausa);
            String text_action = ejercicioNext;
            ttsManager.initQueue(text_back + text_action);
        }
        // Advances to P8 without animation and finishes this screen.
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Both ad requests in this class register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        //this call goes out to the ad service to fetch an ad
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
        // Forwards the activity lifecycle to the banner; the null check skips it when the view was
        // not found.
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
        // Releases the banner's resources when the activity ends.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called at startup and from onAdClosed, so a fresh ad is loaded each time one is dismissed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
