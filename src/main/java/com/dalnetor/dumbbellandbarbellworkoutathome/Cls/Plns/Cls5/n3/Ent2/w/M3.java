/*
 * Runs one timed exercise step of a workout. It shows a fixed exercise name, an animated GIF read
 * from assets and a 50-second countdown with a progress bar, and when time runs out it moves on to
 * P4, with an optional whistle and spoken announcement. The isPaused and isCanceled flags are
 * shared by the button handlers and the timer's onTick, which cancels the timer on its next tick
 * once either flag is set. The continue button builds a fresh timer from timeRemaining. onStop and
 * onStart work through resumeOnStart to pause a running countdown while the screen is hidden and
 * resume it on return, and subscription flags in the MyPrfDB preferences decide whether the banner
 * and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device when the bottom banner is set up.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken when the step moves on to P4, either through the next
     * button or when the countdown ends.
     */
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds and also the base of the progress divisor: millis / (duration *
     * 10) gives a 0 to 100 value, e.g. 25000 / 500 = 50.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by pause, info, share, close, back and onStop. A running timer does not stop at once but
     * cancels itself on its next tick, at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is being left (back, next, exit), which also keeps onStop from arming
     * resumeOnStart.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last active tick, from which continue restarts; it is only updated
     * inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for keys never saved, so a user with no stored flag counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean isSubscribed){
        getPreferenceEditObject().putBoolean(key, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts on its
        // next tick while the dialog is up.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(M3.this);
            }
        });

        // The exercise content for this step is fixed: name and description strings, the GIF asset
        // file name and a video id handed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";


        ejercicioNext = getResources().getString(R.string.z01);

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_05);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array for GifImageView; if the asset cannot be
        // opened the view simply shows no animation and the step goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView botonHerramientas = (ImageView) findViewById(R.id.ejer3);
        botonHerramientas.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives title, description, GIF name and video id as extras;
                // the countdown stays paused until continue is pressed.
                Intent clssactv = new Intent(M3.this, DetailActCls.class);
                clssactv.putExtra("titulo", titu);
                clssactv.putExtra("desc", des);
                clssactv.putExtra("gif", g);
                clssactv.putExtra("video", v);
                startActivity(clssactv);
            }
        });

        // The layout's ejer11 to ejer15 icons are hidden for this step.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // The default preferences hold the "voz" and "pito" toggles, each read with true as the
        // default when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is fixed at 50 seconds, parsed from a string.
        String durationStr = "50";
        duration= Integer.parseInt(durationStr);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when it is true the banner is hidden,
        // otherwise an ad is requested for it.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed){
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isBiYearlySubscribed){
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isYearlySubscribed){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView botonContinuar = (ImageView) findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never run at once, e.g. when
                    // continue is pressed twice.
                    countDownTimer.cancel();
                }
                // A new 100 ms timer starts from timeRemaining; paused at 23400 ms, it shows "23"
                // and progress 23400 / 500 = 46.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        // Checking both flags on each tick is how pause and navigation stop this
                        // timer.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken prompt plays only when the "voz" setting is on.
                boolean bVozBlnEnt = sharedPref.getBoolean("voz", true);
                if (bVozBlnEnt){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String allText = sn_weiter;
                    ttsManager.initQueue(allText);
                }
            }
        });

        ImageView botonPausa = (ImageView) findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean bVozBlnEnt = sharedPref.getBoolean("voz", true);
                if (bVozBlnEnt){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    String allText = sn_pause;
                    ttsManager.initQueue(allText);
                }
                // The flag is set after the prompt; the timer stops itself on its next tick.
                isPaused = true;
            }
        });

        ImageView botonAtras = (ImageView) findViewById(R.id.left);
        botonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any running timer cancels and onStop does not arm a resume
                // for a screen that is closing.
                isPaused = true;
                isCanceled = true;
                boolean bVozBlnEnt = sharedPref.getBoolean("voz", true);
                if (bVozBlnEnt){
                    String pausa = getResources().getString(R.string.pausa);
                    String allText = pausa + ejercicioName;
                    ttsManager.initQueue(allText);
                }
                // Back opens P3 without a transition animation and finishes this step so it does
                // not stay on the back stack.
                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView botonNext = (ImageView) findViewById(R.id.right);
        botonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean bVozBlnEnt = sharedPref.getBoolean("voz", true);
                if (bVozBlnEnt){
                    String pausa = getResources().getString(R.string.pausa);
                    String allText = pausa + ejercicioNext;
                    ttsManager.initQueue(allText);
                }
                // Next goes to P4, the same screen reached when the countdown ends, announcing the
                // next exercise.
                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close shows the exit confirmation dialog and pauses the countdown.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the step and sends a plain-text store link through the system
                // chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar fills from the opposite end; progress falls from 100
        // toward 0 as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager exists before any click handler can run, since handlers only call
        // initQueue after user input.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 50 * 1000 = 50000 ms with 100 ms ticks; at 50000 ms progress is 50000 /
        // 500 = 100.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial reloads after every close so another ad is ready; the first load is
        // requested at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // The GIF restarts whenever the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming simulates a continue click, reusing its timer rebuild from timeRemaining
            // and its voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; if the user had already paused, isPaused is
        // true, resumeOnStart stays false and the step remains paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of finishing, and pauses the countdown.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: progress is cleared, the whistle and voice play if enabled,
     * and P4 replaces this step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean bPitoBlnEnt = sharedPref.getBoolean("pito", true);
        if (bPitoBlnEnt){
            SoundPool.playWhistle(this.getApplicationContext());
        }
        boolean bVozBlnEnt = sharedPref.getBoolean("voz", true);
        if (bVozBlnEnt){
            String pausa = getResources().getString(R.string.pausa);
            String allText = pausa + ejercicioNext;
            ttsManager.initQueue(allText);
        }
        Intent intent = new Intent(this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad with the test device set; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner receives the activity's resume, pause and destroy events so its ad work
        // follows the screen's lifecycle.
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
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog, built and shown by its constructor; each call creates and shows a
     * new dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it; dismissing in any way leaves
            // the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCls = dialog.findViewById(R.id.buttonCerrar);
            Button btnSal = dialog.findViewById(R.id.buttonSalir);
            Button btnCon = dialog.findViewById(R.id.buttonContinuar);

            btnCls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit clears this task's activities and opens C5N3E2; when the monthly flag
                    // is false the interstitial is shown.
                    finishAffinity();
                    final Intent intent = new Intent(getApplicationContext(), C5N3E2.class);
                    startActivity(intent);
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlySubscribed) {
                        boolean isBiYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiYearlySubscribed) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still ticking cancel itself rather than reach
                    // onCountdownFinish.
                    isCanceled = true;
                }
            });

            btnCon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
