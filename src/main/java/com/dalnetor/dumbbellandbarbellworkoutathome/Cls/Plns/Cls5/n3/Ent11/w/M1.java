/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, a GIF from assets and a
 * 45-second countdown with a progress bar, then opens P2 when time runs out or the user skips
 * ahead. Click handlers set the shared isPaused and isCanceled flags, and the next timer tick
 * cancels the timer, leaving the last remaining time in timeRemaining so the continue button can
 * start a fresh timer from there. onStop and onStart use resumeOnStart to freeze a running
 * countdown and restart it when the screen returns. Spoken cues and a whistle follow the default
 * preferences, while ads depend on subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used to scale the progress bar value.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in this named file, opened with mode 0 (private), separate from the
     * default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }
    public boolean getSubscribeItemValueFromPref(String KeyName) {
        SharedPreferences pref = getPreferenceObject();
        // A key never written reads as false, so a fresh install counts as unsubscribed.
        return pref.getBoolean(KeyName, false);//false Default value, when app is installed.
    }
    public void saveSubscribeItemValueToPref(String KeyName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KeyName, value);
        // commit() writes synchronously before returning, unlike apply().
        editor.commit();
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it once and
     * then clears it.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Halts the animation and the countdown while the info dialog is up; only the
                // continue button starts them again.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno11 mDialog = new DialogInfoClases5Nivel3Entreno11(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageClases = (ImageView) this.findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = this.findViewById(R.id.gifImageView);

        InputStream imageStream = null;
        // If the asset can't be opened or read, the exception is ignored and the view is left
        // without frames.
        try {
            imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException exception) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageTool1 = (ImageView) this.findViewById(R.id.ejer1);
        imageTool1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoClase = (LinearLayout) this.findViewById(R.id.info);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes title, description, GIF file name and video value under fixed keys; the
                // timer stays paused when the user comes back.
                Intent launch = new Intent(M1.this, DetailActCls.class);
                launch.putExtra("titulo", title);//the key is a string, the value is of any type
                launch.putExtra("desc", desc);
                launch.putExtra("gif", gif);
                launch.putExtra("video", video);
                startActivity(launch);
            }
        });

        // The default preferences hold "voz", which gates every spoken cue, and "pito", which
        // gates the whistle; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 45 seconds; the progress math in both timers depends on this value.
        duration = Integer.parseInt("45");

        // Banner ads
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the inner
        // biyearly and yearly checks only hide it again; otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Monthly Subscription included, Hide Ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Biyearly Subscription included, Hide Ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Yearly Subscription included, Hide Ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Subscription not included, show Ads
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captures the saved time before the old timer is cancelled, so the new one
                // continues where the last tick left off.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate: it stops itself on a flag, else
                // updates the text, the bar and timeRemaining.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms left gives 100 and
                            // 22500 ms gives 50; the bar counts down from 100 to 0.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // Announces the resume by voice only when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView leftButton = (ImageView) this.findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog is shown at once; setting both flags stops the countdown at its
                // next tick while the user decides.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView rightbutton = (ImageView) this.findViewById(R.id.right);
        rightbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead: both flags stop this timer, then the next exercise's name is spoken
                // after the pause text.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }
                Intent intent = new Intent(M1.this,P2.class);
                // Unlike onCountdownFinish, this path doesn't call finish(), so this screen stays
                // on the back stack.
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation.
                overridePendingTransition(0, 0);
            }
        });

        ImageView cerrar = (ImageView) this.findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses but leaves isCanceled unset; the dialog's continue button only dismisses,
                // so the user must press continue to resume.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the workout before handing off to the system share chooser with a
                // plain-text link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Mirrors the bar so it drains toward the other end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms for the first run.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: the handlers only flip flags, and the timer
                // cancels itself here on the next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);
                    // Saved on every active tick so a later resume restarts from this point.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // Ad Mob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so a later show has an ad ready.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        // Loads the first interstitial so the exit dialog can show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF halted by onStop; this also runs right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is queued to resume; a countdown the user paused or cancelled
        // stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for a tick, since ticks shouldn't arrive while
            // the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave at once; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero: empties the bar, plays the whistle and speaks the next
     * exercise if enabled, then moves to P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);
        }
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishes this screen so Back from P2 doesn't return to a completed exercise.
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request with DEVICE_ID registered as a test device before loading.
        AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bannerRequest);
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
        // Forwards the activity lifecycle to the banner; the check covers an activity that never
        // got its banner view.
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

    // Custom Dialog
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers only create an instance
         * and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close icon and the continue button both just dismiss; only the exit button
            // changes state.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the C5N3E11 screen; an interstitial is shown only when the monthly
                    // flag is false, because the inner checks show nothing.
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                    // Monthly Subscription included, hide Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Subscription not included, show Ad
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so no tick or resume runs while this screen
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Ad Mob
    private void requestNewInterstitial() {
        // A new request is built each time; called once at start and after every closed
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
