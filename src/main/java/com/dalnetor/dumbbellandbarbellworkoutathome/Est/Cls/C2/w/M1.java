/*
 * Runs one timed exercise screen of a workout class. It shows the exercise title and a looping
 * GIF, counts down a fixed 25 seconds with a progress bar and spoken cues, then opens the P2
 * screen. One CountDownTimer at a time shares the isPaused, isCanceled and timeRemaining fields
 * with the pause, resume and lifecycle code. Pausing only sets flags, and the running timer
 * cancels itself on its next tick; resuming then builds a new timer from timeRemaining. Stored
 * subscription flags decide whether the banner ad loads and whether an interstitial shows when the
 * user leaves through the exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.C2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Created in onCreate after the click listeners are attached, so the listeners only reach it
     * once the screen is built.
     */
    private TTSManager ttsManager = null;
    /**
     * Either flag makes the next tick skip the UI update and cancel the timer; isCanceled also
     * marks the countdown as abandoned. Only the resume handler clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Holds the subscription flags read by getSubscribeItemValueFromPref, separate from the
     * default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built on this screen.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled. The resume
     * handler starts its new timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    //Setting for Preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously; its boolean result is dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // These strings fix which exercise this screen shows, what the detail screen receives and
        // which name is spoken as the next exercise.
        ejercicioName = getResources().getString(R.string.est_30);
        ejercicioDesc = getResources().getString(R.string.Desc_est_30);
        ejercicioGif = "est_30.gif";
        ejercicioVideo = "O9AK6EPr034";
        ejercicioNext = getResources().getString(R.string.est_37);

        // Hides eight tool icons of the shared layout; only ejer1 gets an image further down.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView gifImageView1 = findViewById(R.id.image);
        gifImageView1.setImageResource(R.drawable.est_clases_02);

        TextView tvTitle = findViewById(R.id.titulo);
        tvTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for GifImageView. If opening or reading fails, the
        // exception is swallowed and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies captured by the info click listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img = findViewById(R.id.ejer1);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels on its next tick
        // and can later resume from timeRemaining.
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        // The default preferences hold the "voz" and "pito" switches. Both are read with a default
        // of true, so the cues play unless they were turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds: 25 gives 25000 ms for the first timer and a progress divisor
        // of 250.
        String durationStr = "25";
        duration = Integer.parseInt(durationStr);

        //Code for ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Is Subscribed?
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else  {
                    // The banner loads only when none of the monthly, biyearly or yearly flags is
                    // true.
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming restarts the GIF and clears both flags. It then replaces any old timer
                // with a new one that runs from timeRemaining; for example, paused at 12400 ms
                // left, the new timer runs 12400 ms.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking into the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        // Shows whole seconds, truncated, so 24999 ms shows 24.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Calculate the progress value for the ProgressBar
                        int progressValue = (int) (millisUntilFinished / (duration * 10));
                        // Update the progress value of the ProgressBar
                        progressBar.setProgress(progressValue);
                        timeRemaining = millisUntilFinished;
                     } else {
                         // A paused or canceled timer stops itself here, leaving timeRemaining at
                         // the last active tick.
                         cancel();
                     }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Announces the resume only when the "voz" switch is on.
                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause stops the GIF and only sets the flag; the timer ends itself at its next
                // tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and marks the countdown canceled. The dialog's continue
                // button only dismisses it, so the timer stays stopped until the resume button is
                // pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead: the flags stop the current timer, the next exercise name is spoken,
                // and P2 opens without a transition animation. This screen is not finished here.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text1 + text2);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set here; the resume handler clears both flags either way.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown the same way the pause button does, but without a
                // spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent =new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Convert the duration to milliseconds
        long durationMillis = duration * 1000;

        // Create a countdown timer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining ms divided by duration*10 gives a 0 to 100 value with truncating
                // division: 25000/250 = 100 at the start, 12500/250 = 50 halfway.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calculate the progress value for the ProgressBar
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    // Update the progress value of the ProgressBar
                    progressBar.setProgress(progressValue);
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

        // The listener reloads after every close, so a fresh ad is requested for the next exit.
        mInterstitialAd = new InterstitialAd (getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loaded = mInterstitialAd.isLoaded();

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
        // The GIF restarts on every start. The countdown restarts only if onStop interrupted it,
        // through the resume button's handler and timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for resume, so a pause the user chose
        // survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick will run while stopped to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs when a timer reaches its end. It zeroes the bar, plays the whistle and speech per the
     * preferences, then opens P2 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String text1 = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text1 + text2);
        }
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner; called only for users with no subscription flag set.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each lifecycle hook forwards to the banner only when the view lookup found it.
        if (mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing this object builds and shows the dialog. Callers keep no reference and use new
     * only for that effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets back or an outside touch dismiss the dialog without changing any
        // flags.
        dialog.setCancelable(true);
        // ColorDrawable(0) is fully transparent, so only the dialog layout's own shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_cerrar_rutina);

        ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
        Button salir = dialog.findViewById(R.id.buttonSalir);
        Button continuar = dialog.findViewById(R.id.buttonContinuar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit opens C2Act and shows the interstitial only when no subscription flag is
                // true. It then marks the countdown canceled and finishes this screen.
                startActivity(new Intent(getApplicationContext(), C2Act.class));
                //Is Subscribed?
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        } else  {
                            mInterstitialAd.show();
                        }
                    }
                }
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
     * Each call loads a new ad into the single interstitial: once at creation and again after
     * every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
