/*
 * Runs one timed exercise step: it shows the exercise's name and GIF, counts down forty seconds on
 * a text label and a progress bar, then plays cues and starts M10. The shared flags isPaused and
 * isCanceled are the only way the UI stops the timer: handlers set them and the next tick cancels
 * the timer, leaving timeRemaining at the last shown value, from which the continue button builds
 * a fresh timer. onStop and onStart reuse that same path to pause and resume when the screen is
 * hidden. Subscription flags come from the MyPrfDB preferences, while the whistle and voice
 * switches come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Text for the title, the spoken cues and the extras passed to DetailActCls; all five are
     * fixed in onCreate.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; it also divides the remaining milliseconds in the progress
     * formula, so it must stay non-zero.
     */
    private int duration;
    /**
     * Set by every handler that should halt the countdown; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, or the exit button in the close dialog);
     * together with isPaused it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes
     * automatically; a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Passed to addTestDevice on every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name of the private preferences file holding the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so every component of the
     * app reads the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key never written, so an unknown subscription counts as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean newValue) {
        getPreferenceEditObject().putBoolean(key, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Resolved in the current locale; z89 is spoken by the left button, and z91 is the title
        // and the name spoken by the right button and at the end.
        ejercicio0Name = getResources().getString(R.string.z89);
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        ejercicioVideo = "z53Hkzkpvic";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed here, leaving the view without animation;
        // later start and stop calls on gifImageView still run against it.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Pausing before leaving matters: because isPaused is already true when onStop
                // runs, no resume is scheduled, so on return onStart restarts the GIF but the
                // countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P10.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the outcome: when it is true the banner is hidden,
        // otherwise setUpBottomBanner loads an ad.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" switch gating the whistle and the "voz" switch
        // gating spoken cues; both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // timeInMilliSeconds below becomes 40 * 1000 = 40000.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar's direction on screen as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised once here; every spoken cue below is queued through this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeInMilliSeconds = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener (new View.OnClickListener () {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM6(P10.this);
            }
        });

        // Built with a 100 ms interval. Each tick either cancels the timer because a flag is set,
        // or updates the label, bar and timeRemaining. With duration 40, at 39950 ms left the
        // label shows 39950 / 1000 = 39 and the bar gets 39950 / 400 = 99; at 20000 ms it shows 20
        // and 50, so progress runs from 100 down to 0.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {
            @Override
            public void onTick(long timeLeftInMilliSeconds) {
                // A paused tick leaves timeRemaining untouched, so the previous tick's value is
                // where the continue button resumes.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeLeftInMilliSeconds / 1000));
                    int progress = (int) (timeLeftInMilliSeconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeftInMilliSeconds;
                }
            }

            @Override
            public void onFinish() {

                // At the end: optional whistle, optional spoken name, progress cleared, then M10
                // starts with no transition animation, and finishAffinity closes this activity
                // along with those below it in the task that share its affinity.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String strResId = ejercicioName;
                    ttsManager.initQueue(strResId);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses first so the countdown cannot run out while the chooser is open; the user
                // resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: clears both flags, cancels whatever timer exists and builds a new
                // one from timeRemaining with the same tick and finish logic as the first, so a
                // change to that logic has to be made in both places. Cancelling first matters
                // when continue is pressed while a timer is still running, since the old one would
                // otherwise keep ticking and finish alongside the new one.
                if (sharedPref.getBoolean("voz", true)) {
                    String strResId = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strResId);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeInMilliSeconds1 = timeRemaining;
                countDownTimer.cancel();
                countDownTimer = new CountDownTimer(timeInMilliSeconds1, 100) {
                    @Override
                    public void onTick(long timeLeftInMilliSeconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeftInMilliSeconds / 1000));
                            int progress = (int) (timeLeftInMilliSeconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeftInMilliSeconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        if (sharedPref.getBoolean("voz", true)) {
                            String strResId = ejercicioName;
                            ttsManager.initQueue(strResId);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag; the running timer stops itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String strResId = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strResId);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so that onStop, which runs after finish(), does not schedule
                // a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strResId = ejercicio0Name;
                    ttsManager.initQueue(strResId);
                }

                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead like a finished countdown, but without the whistle and with finish()
                // instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strResId = ejercicioName;
                    ttsManager.initQueue(strResId);
                }
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created and loaded here, but shown only from the exit button of DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }

        // Each time a shown interstitial closes, a new load starts so a later show has a fresh ad.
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
        // Also runs on the first start, when resumeOnStart is false, so then only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, including its spoken cue, rather than
            // repeating the resume logic.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets paused and marked for resume; a user
        // pause or an exit leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses and asks through DialogCerrarRutina, and
        // super.onBackPressed is not called.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * An inner, non-static class so its listeners can reach the activity's flags, interstitial and
     * finish(); constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog (context);

            dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow ().setBackgroundDrawable (new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView (R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    dialog.dismiss ();
                }
            });

            buttonSalir.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View view) {
                    // Opens C1ActM6 and finishes this activity. isCanceled is set so the countdown
                    // stays stopped.
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));

                    // Only the monthly key decides whether the interstitial is shown.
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

            // Continuing only closes the dialog; isPaused stays true, so the countdown resumes
            // only through the activity's continue button.
            buttonContinuar.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick(View v) {
                    dialog.dismiss ();
                }
            });

            dialog.show ();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is released
        // along with the screen.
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
     * Builds a new request on every call; used for the first load and after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
