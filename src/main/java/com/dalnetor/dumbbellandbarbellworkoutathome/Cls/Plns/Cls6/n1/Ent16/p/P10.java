/*
 * Runs one timed exercise step of a workout. It shows the exercise name and looping GIF, counts
 * down 40 seconds on a text label and a progress bar, and when the count ends plays optional
 * whistle and voice cues and moves on to M10. The listeners and lifecycle methods share the
 * isPaused/isCanceled flags plus timeRemaining. Pausing only sets a flag; the running timer
 * cancels itself on its next tick, and the play button starts a fresh timer from timeRemaining.
 * onStop pauses a running count and sets resumeOnStart so that onStart can resume it through the
 * play button. When the stored monthly subscription flag is true, the bottom banner is hidden and
 * the interstitial is not shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Names the private preferences file (mode 0, i.e. MODE_PRIVATE) that holds the subscription
     * flags, keyed by SubsActivity's ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Length of the exercise in seconds, set once in onCreate. It is used both for the timer
     * length (duration * 1000 ms) and inside the progress divisor.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private android.content.SharedPreferences SP;

    private TTSManager ttsManager = null;

    /**
     * Both flags are checked on every tick, and either one makes the timer cancel itself. Pause,
     * info and share set only isPaused, while the arrows and the exit dialog also set isCanceled.
     * The play button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds still left as of the last tick that ran unpaused; the play button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running count. As a result, onStart resumes in that
     * case alone, and a count the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;


    /**
     * Resolved in onCreate. ejercicio0Name is announced when going back with the left arrow, and
     * ejercicioName is shown as the title and announced when moving forward. The gif and video
     * strings are passed on to DetailActCls.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Both helpers open PREF_FILE, which is a different store from the default preferences that SP
     * reads for the "pito" and "voz" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag is treated as not subscribed
     * and the ads are set up.
     */
    public boolean getSubscribeItemValueFromPref( String itemSKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSKU,false);
    }
    /**
     * commit() writes synchronously before returning; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemSKU,value);
        editor.commit();
    }

    private GifImageView gifImageView;
    private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);


        // Opening the exercise list stops the GIF and sets only isPaused. The dialog does not
        // touch this activity, so the count stays paused until play is pressed.
        ImageView buttonClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonClases.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P10.this);
            }
        });


        ejercicio0Name = (getResources().getString(R.string.z32));
        ejercicioName = (getResources().getString(R.string.z64));
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";


        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array and handed to the GIF view. On IOException the
        // view is left empty and the rest of onCreate continues.
        try {
            /* get input stream */
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] data = IOUtils.toByteArray(ims);
            gifImageView.setBytes(data);
            gifImageView.startAnimation();

        }
        catch(IOException ex) {

        }


        // Tints the ejer10 icon with colorRojo using SRC_IN, so the icon keeps its shape but takes
        // on that color.
        ImageView img = (ImageView)findViewById (R.id.ejer10);
            img.setImageResource(R.drawable.ic_ejercicios);
            img.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final local copies so the anonymous listener below can capture them; they snapshot the
        // field values assigned just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides the outcome. When it is true the banner is hidden, and
        // the nested biyearly and yearly checks only set GONE again. When it is false the banner
        // is loaded, whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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


        TextView txtpausa = (TextView) findViewById(R.id.textPausa);
        txtpausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for the
        // voice. Both are treated as on when unset.
        SP = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed "40", giving a 40-second exercise; the info dialog's seconds labels
        // repeat the same number as separate literals.
        this.duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, whose progress falls from 100 toward 0, visually drains
        // in the opposite direction from its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Initialized before the timer starts, because onFinish and the button handlers pass text
        // to ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Runs for 40 * 1000 = 40000 ms with a 100 ms tick. Each running tick shows the whole
        // seconds left and a progress value of millisUntilFinished / (duration * 10). With 40 s
        // the divisor is 400, so 40000 ms gives 100, and 12345 ms gives 30 with the label "12". A
        // tick that finds either flag set cancels the timer instead, so a pause takes effect
        // within one tick and timeRemaining keeps the last running value.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                if (SP.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (SP.getBoolean("voz", true)) {
                   String ent = ejercicioName;
                   ttsManager.initQueue(ent);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Opens the exit confirmation and pauses; closing that dialog without exiting leaves the
        // count paused until play is pressed.
        final ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Pauses before the chooser opens. Because isPaused is already true, onStop will
                // not mark the count for auto-resume, so the user resumes with play after sharing.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new OnClickListener() {
            // Resumes the step. It clears both flags, cancels any existing timer so two never tick
            // together, and starts a new one for timeRemaining ms with the same tick and finish
            // logic as the first. The progress formula still divides by duration * 10, so the bar
            // continues where it stopped; resuming at 12345 ms shows 30 again. onStart also
            // reaches this handler through performClick, so the "resume" voice cue plays on
            // automatic resumes too.
            public void onClick(View v) {
                if (SP.getBoolean("voz", true)) {
                    String wei = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wei);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (SP.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (SP.getBoolean("voz", true)) {
                            String ent = ejercicioName;
                            ttsManager.initQueue(ent);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new OnClickListener() {
            // Pausing only sets the flag; the timer cancels itself on its next tick rather than
            // here.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (SP.getBoolean("voz", true)) {
                    String pa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pa);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            // Leaves the step backward. Setting both flags makes the running timer cancel on its
            // next tick, then ejercicio0Name is announced, M9 starts, and finish() closes only
            // this activity.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (SP.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            // Skips forward to M10 without waiting for onFinish; unlike onFinish it closes only
            // this activity with finish().
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (SP.getBoolean("voz", true)) {
                    String ent = ejercicioName;
                    ttsManager.initQueue(ent);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is loaded now so the exit dialog can show it, and the listener requests
        // a fresh one after each close.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {requestNewInterstitial();}
        });
        requestNewInterstitial();


    }
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return, and a countdown paused by onStop resumes; one the user
        // paused stays paused until play is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the play button's handler, so an automatic resume uses the same path
            // and creates a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Pauses and marks for resume only a count that is actually running; one already paused or
        // canceled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Exit confirmation dialog. It is an inner, non-static class, so its listeners can call the
     * activity's finishAffinity, startActivity and preference helpers and set isCanceled.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context context) {
            final Dialog dialogCerrar = new Dialog(context);
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrar.setCancelable(true);
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrar.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            Button buttonCls = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button)dialogCerrar.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            buttonCls.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Exit finishes this activity and those below it that share its affinity, then
                    // starts Clase6Nivel1Entreno16. It shows the interstitial only when the
                    // monthly flag is false, because the nested checks leave that outcome
                    // unchanged. Finally it sets isCanceled, so any tick still pending cancels the
                    // timer.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                }
            });
            // Continue only dismisses; the count stays paused until play is pressed.
            buttonCont.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialogCerrar.dismiss();
                }
            });
            dialogCerrar.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Back never leaves the step directly; it opens the exit dialog and pauses the count and
        // GIF.
        new DialogCerrarRutina (P10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when the monthly flag is false. The listener overrides are empty, so load
     * results have no effect on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity lifecycle; resume, pause and destroy are forwarded only
        // when the view was found.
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
     * Builds a request carrying the test device id and starts loading the interstitial; it is
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
