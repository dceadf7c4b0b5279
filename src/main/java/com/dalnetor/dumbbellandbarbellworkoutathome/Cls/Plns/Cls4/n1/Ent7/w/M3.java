/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF from
 * assets and counts down 40 seconds on a text timer and a progress bar. At zero it whistles,
 * announces the next exercise by speech and replaces itself with P4. Pausing never stops a timer
 * directly: click handlers and lifecycle callbacks set the shared isPaused and isCanceled flags,
 * the running timer cancels itself on its next tick, and resuming builds a new timer from
 * timeRemaining. Left and right arrows jump to P3 or P4, a close dialog returns to C4N1E7, and ads
 * load unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Default preferences, read for the "voz" key that gates spoken prompts and the "pito" key
     * that gates the whistle; both default to true. This store is separate from the PREF_FILE
     * store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    private TTSManager ttsManager = null;
    /**
     * isPaused makes the current timer cancel at its next tick and is cleared only by the continue
     * button. isCanceled also marks the screen as being left, and onStop checks both flags before
     * scheduling an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It stays 0 until such a tick runs, so resuming before then passes 0 as the new
     * duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts it once by
     * simulating a tap on the continue button.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file for the subscription flags keyed by the SubsActivity ids; mode 0 is
     * MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }
    /**
     * commit() writes synchronously before returning, so a read made right after sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    /**
     * Wires the whole screen in order: exercise text and GIF, click handlers, banner, then the
     * first timer and the interstitial. The timer is started only after textView and progressBar
     * are assigned, because its tick callback writes to both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =  (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7(M3.this);
            }
        });

        // Fixed data for this exercise. ejercicioNext is the name announced when moving on to P4,
        // and ejercicioVideo is passed only as the "video" extra to DetailActCls.
        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z59);

        ejer11 =  (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 =  (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 =  (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 =  (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 =  (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view is left without
        // bytes; later startAnimation and stopAnimation calls are still made on it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView icon = (ImageView) findViewById(R.id.ejer3);
        icon.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the GIF and the countdown. Because isPaused is already
        // true when onStop runs, no auto-resume is armed, and the user must tap continue on
        // return.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailIntent = new Intent(M3.this, DetailActCls.class);
                DetailIntent.putExtra("titulo", title);
                DetailIntent.putExtra("desc", desc);
                DetailIntent.putExtra("gif", gif);
                DetailIntent.putExtra("video", video);
                startActivity(DetailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M3.this);
        // Exercise length in seconds; both timers and the progress scaling use this value.
        String dial_seconds = "40";
        final int duration = Integer.parseInt(dial_seconds);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscribers get no banner; everyone else gets the ad loaded
        boolean subscribe_monthly_bool = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides whether setUpBottomBanner runs; when it is set, the nested
        // biyearly and yearly checks end with the same hidden banner.
        if (subscribe_monthly_bool) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribe_biyearly_bool = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribe_biyearly_bool) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribe_yearly_bool = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribe_yearly_bool) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner ();
        }
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value a tick stored, not from the full duration. The paused
                // timer is cancelled first and a fresh one is built.
                long millisecondsUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer built at the end of onCreate.
                countDownTimer = new CountDownTimer(millisecondsUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel ();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                // The cue is queued on the TTSManager created in onCreate, only while the "voz"
                // preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick and keeps
        // the last timeRemaining for the continue button.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        // Both arrows set isCanceled before leaving, so the running timer stops on its next tick
        // and onStop does not arm resumeOnStart. This one announces the current exercise name and
        // opens P3; overridePendingTransition(0, 0) removes the switch animation.
        ImageView Left = (ImageView) findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Ej = ejercicioName;
                    ttsManager.initQueue(pausa + Ej);
                }
                Intent Detail = new Intent(M3.this, P3.class);
                startActivity(Detail);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Mirrors the left arrow, but announces ejercicioNext and opens P4, the same target as a
        // finished countdown.
        ImageView Right = (ImageView) findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String Ej = ejercicioNext;
                    ttsManager.initQueue(pause + Ej);
                }
                Intent Detail = new Intent(M3.this, P4.class);
                startActivity(Detail);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Pauses while the confirm dialog is open. Dismissing the dialog leaves isPaused true, so
        // the countdown resumes only through the continue button.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the screen the same way the info button does, then opens a plain-text
        // share chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Rotated 180 degrees so the bar drains from the opposite side as its progress falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(M3.this);
        // 40 × 1000 = 40000 ms for the first run.
        long millisecondsUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisecondsUntilFinished, 100) {
            // Each tick either cancels the timer when paused or canceled, or shows whole seconds
            // left and scales the progress. Example: 30000 ms left shows "30" and sets progress to
            // 30000 / (40 × 10) = 75, so the value runs from 100 at 40000 ms down toward 0.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel ();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // The interstitial is created with the application context. One ad is requested now and
        // another after each close, so an ad can be loaded by the time the user exits through the
        // dialog.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF and, when onStop interrupted a running countdown, resumes it once by
     * clicking continue; that click also queues the resume cue when speech is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown, neither paused nor canceled, is stopped here and flagged for
     * resume. A countdown the user had already paused stays paused after the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the same close dialog as the close button and pauses
     * the countdown.
     */
    public void onBackPressed () {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It clears the bar explicitly, plays the whistle and
     * speech if their preferences are on, then replaces this screen with P4 without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext ());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String Ej = ejercicioNext;
            ttsManager.initQueue(pause + Ej);
        }
        Intent i = new Intent(this, P4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * The banner request lists DEVICE_ID as a test device, and the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner () {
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

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner when it exists.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    private InterstitialAd mInterstitialAd;

    /**
     * Each call loads a new ad into the same InterstitialAd; it is called once from onCreate and
     * again from onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog at once, so calling new DialogCerrarRutina(...)
     * by itself displays it. The close icon and the continue button only dismiss it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses the dialog, with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =  (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens C4N1E7 and shows the interstitial only when no monthly flag is stored. It
            // then sets isCanceled, so the timer stops and onStop arms no auto-resume, and
            // finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), C4N1E7.class);
                    startActivity(i);
                    boolean subscribe_monthly_bool = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(subscribe_monthly_bool) {
                        boolean subscribe_biyearly_bool = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(subscribe_biyearly_bool) {
                            boolean subscribe_yearly_bool = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
