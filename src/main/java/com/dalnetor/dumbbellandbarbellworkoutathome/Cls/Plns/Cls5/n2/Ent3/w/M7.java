/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, an animated
 * GIF loaded from assets and a 20-second countdown with a progress bar, plus optional spoken cues
 * and a whistle. A CountDownTimer ticks every 100 ms, and the flags isPaused and isCanceled are
 * what stop it, since the timer cancels itself on the tick after one is set. Continuing builds a
 * new timer from timeRemaining, which every running tick keeps current, and onStop/onStart use the
 * same path to resume an interrupted countdown. When time runs out, or on the right arrow, the
 * screen starts P15 and finishes; the left arrow goes to P7 instead. Subscription booleans in a
 * private preferences file decide whether the bottom banner loads and whether the interstitial
 * shows on quitting.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.C5N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.DialogInfoClases5Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Name of the private preferences file (mode 0) holding the per-plan subscription booleans
     * read by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a device with no stored purchase state
     * counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strPref) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strPref, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String strPref, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strPref, isSubscribed).commit();
    }

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Milliseconds left, copied from each tick that is not cancelled; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it also serves as the divisor in the progress formula.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown on its next tick
                // while the info dialog is open; the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno3(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset lands in the empty catch, leaving the GIF view blank
            // while the timer still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string constant; 20 gives the 20000 ms first timer built further down.
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // same text and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last tick's remainder: paused with 12400 ms left, the new
                // timer counts down from 12400 at the same 100 ms interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing and leaving only set flags, and the timer cancels itself on its
                        // next tick, within 100 ms.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 19950 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is 200, so 20000 ms gives 100 and 10000 ms gives 50; the
                            // bar drains from 100 toward 0 over the 20 seconds.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so cues are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text2);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the timer stops itself on its next tick, and timeRemaining
                // keeps the value for resuming.
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself on its
                // next tick rather than running on to onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    // Speaks the pause phrase followed by this exercise's own name.
                    String text = text1 + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Zero animation resources turn off the transition, so the swap between exercise
                // screens is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    // Announces the next exercise with the same phrase used when the countdown
                    // finishes.
                    String text = text1 + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the quit-confirmation dialog and pauses the countdown behind it.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side, so it drains in the
        // other direction on screen.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before the first countdown starts; clicks are only handled after onCreate
        // returns, so ttsManager is set by the time any listener uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timerDuration = duration * 1000;
        // The first run covers the full duration: 20 * 1000 = 20000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // onAdClosed loads another ad so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // The first load starts at creation so an ad can be ready by the time the user quits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the detail screen or the share chooser.
        gifImageView.startAnimation();
        // Only a countdown that onStop interrupted is resumed; one the user paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which also plays the resume cue when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs only while the countdown is counting; if it is already paused or cancelled,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same quit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Cleared explicitly because the last tick before finishing can leave a small nonzero
        // value on the bar.
        progressBar.setProgress(0);

        // The whistle follows the "pito" preference, which also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text = text1 + ejercicioNext;
            ttsManager.initQueue(text);
        }
        // Same destination as the right arrow, so a finished countdown and a skip lead to the same
        // next screen.
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Built with addTestDevice using DEVICE_ID, the same as the interstitial requests.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Builds and shows the quit dialog inside its constructor; callers create it only for that
     * effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; it resumes only through the continue
                    // button on the screen.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan screen C5N2E3 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(M7.this.getApplicationContext(), C5N2E3.class));
                    // Only non-subscribers see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Marking the run cancelled keeps onStop from setting resumeOnStart for a
                    // screen that is being closed.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: the dialog goes away and the exercise stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards the lifecycle calls, since the field is assigned only in onCreate.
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
     * Each call builds a fresh request; it runs once at creation and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
