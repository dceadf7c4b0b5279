/*
 * Runs one timed exercise step of a workout: a GIF and title for the current move, a 55-second
 * countdown drawn as text and a reversed progress bar, and left/right/finish navigation to the M9
 * and M10 screens. The isPaused and isCanceled flags are shared by every button, the lifecycle
 * callbacks and the timer; the timer never stops itself directly but cancels on its next tick once
 * either flag is set. Resuming always builds a fresh timer from timeRemaining, the last tick
 * value. Subscription keys in a private preferences file decide whether ads load, while sound and
 * voice cues read the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Everything is wired in onCreate; the only later entry points are the click listeners, the timer
 * callbacks and the lifecycle overrides below.
 */
public class P10 extends AppCompatActivity {
    /**
     * Passed to addTestDevice by both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription flags; it is separate from the default preferences that hold the
     * "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; the timer gets duration * 1000 ms and the progress math divides
     * by duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close and back; once true, the next timer tick cancels the timer,
     * and only the continuar button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog so that a running timer cancels on
     * its next tick instead of finishing and opening M10 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; continuar restarts from this value. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes exactly those cases and
     * leaves user pauses alone.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when going back to M9; the others describe the current move and are
     * forwarded to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never written reads as false, so a device without saved subscriptions is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        return getPreferenceObject().getBoolean(itemKey, false);
    }

    /**
     * commit writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {
        getPreferenceEditObject().putBoolean(itemKey, itemValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked before the layout is set, so the layout is inflated only for that
        // orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView cuadroDialogo = findViewById(R.id.buttonInfoClases);
        cuadroDialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the timer; closing the dialog
                // does not resume them, the user must press continuar.
                gifImageView.stopAnimation();
                isPaused =true;

                new DialogInfoClases5Nivel2Entreno5(P10.this);
            }
        });

        // z32 names the step before this one and z64 this step, matching rows 9 and 10 of the info
        // dialog.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing GIF asset is ignored and leaves the view empty; the rest of the screen still
        // works.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicios = findViewById(R.id.ejer10);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous listener below capture the strings.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                // Pausing before starting the detail screen matters: when onStop then runs,
                // isPaused is already true, so no automatic resume is scheduled on return.
                Intent intent =  new Intent(P10.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);

                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides here: when it is true the banner is hidden (the nested
        // checks can only hide it again), otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {setUpBottomBanner();}


        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "55" gives the countdown length of 55 seconds used below.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar 180 degrees makes it visually drain from the other end as the value
        // drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Instancia el texto a voz
        ttsManager = new TTSManager();
        // The text-to-speech helper is set up once here; every spoken cue later goes through
        // initQueue.
        ttsManager.init(this);


        // Runs 55 000 ms with a tick every 100 ms, starting as soon as onCreate builds it.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { //tiempo de descanso en milisegundos y la cuenta del timer

            public void onTick(long millisUntilFinished) {

                // Pausing works by letting the next tick see a flag and cancel, so up to one tick
                // interval passes before it stops.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Divides by 550 ms: 55 000 left gives 100, 27 500 gives 50, near 0 gives 0,
                    // so the bar value runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // Only running ticks store the value, so after a pause timeRemaining holds the
                    // last unpaused count.
                    timeRemaining = millisUntilFinished;
                }else {cancel();}
            }

            public void onFinish() {

                // Both cues default to on when the keys are missing from the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);

                // Finishing moves to M10 without an animation and closes every activity below,
                // leaving M10 alone on the task.
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity(); // Cierra todas las activitys abiertas hasta ahora.
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit dialog opens and the timer stops on its next tick; choosing to continue
                // in the dialog leaves it paused.
                new DialogCerrarRutina(P10.this);

                gifImageView.stopAnimation();
                isPaused =true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused =true;

                // Pauses first, then offers a fixed plain-text app link through the system
                // chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continuar is the single resume path: it is used by the button and by onStart through
        // performClick.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

                gifImageView.startAnimation();
                isPaused =false;
                isCanceled = false;

                // Any earlier timer is cancelled so two timers never tick on the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the same tick and finish logic, but starts from
                // timeRemaining instead of the full duration, so the bar resumes where it stopped
                // (27 500 ms left shows 50).
                countDownTimer = new CountDownTimer( timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }else {cancel();}
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);
                        
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity(); // Cierra todas las activitys abiertas hasta ahora.
                    }
                }.start();

            }
        });


        // Pause only sets the flag and stops the GIF; the running timer cancels itself on its next
        // tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused =true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the old timer cancels on its next tick instead of
                // finishing after this activity has gone.
                isPaused = true;
                isCanceled =true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                
                // Going back to M9 finishes only this activity, unlike the timer's finishAffinity.
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused =true;
                isCanceled =true;
                
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is created and loaded here but shown only from the exit dialog for
        // users without the monthly key.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * On the first start resumeOnStart is false, so only the GIF restarts and the timer built in
     * onCreate keeps running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that the resume runs once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a timer already paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it opens the exit dialog and pauses instead.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P10.this);

        gifImageView.stopAnimation();
        isPaused =true;

    }


    /**
     * The banner listener callbacks are empty, so load results only affect the banner view itself.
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

    /**
     * Banner pause, resume and destroy follow the activity lifecycle; the null checks cover
     * onCreate failing before the banner is found.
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

    /**
     * Both ad requests share the same test device setting through DEVICE_ID.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class so its buttons can reach the activity's flags, preferences and interstitial;
     * like the info dialog, building it shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task is cleared first, then C5N2E5 starts as the only remaining screen.
                    finishAffinity(); // Cierra todas las activitys abiertas hasta ahora.
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                    // The interstitial is shown only when the monthly key is false; the nested
                    // checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops the paused timer for good so it cannot restart or finish after
                    // leaving.
                    isCanceled = true; //Cancela a timer para cerrar la activity que usaba
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Continuing from the dialog only dismisses it; the screen stays paused until
                    // continuar is pressed.
                    dialog.dismiss();

                }
            });
            // show it
            dialog.show();
        }
    }

}
