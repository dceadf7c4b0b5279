/*
 * Runs one timed exercise step of a workout plan. It shows the exercise's GIF from the app assets
 * and counts 40 seconds down on a text view and a progress bar. When the count ends it can whistle
 * and speak, then opens M12 and clears the task stack. The pause, play, close, info and share
 * controls and the stop/start lifecycle all share the isPaused, isCanceled and timeRemaining
 * fields: running timers read the flags on each tick, and play starts a fresh timer from the last
 * remaining time. A bottom banner and an interstitial are used only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The screen state lives in these fields and is changed only on the main thread, by click
 * handlers, timer callbacks and lifecycle methods.
 */
public class P12 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds. It is used both for the timer length and as the scale of the
     * progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    /**
     * Read by every tick of any running timer. When set, that timer cancels itself. Play is the
     * only handler that clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this step by the arrows or the close dialog. This stops pending
     * ticks, and onStop also uses it to skip auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, so a resumed timer continues from about where the old
     * one stopped, at a 100 ms granularity.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is private mode. These subscription flags are stored in their own file, separate from
     * the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been stored reads as false, so a user with no saved purchase is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * Uses commit, which writes synchronously, and the boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is fixed to portrait, so rotation does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info dialog pauses the step. Closing the dialog does not resume it; the user has to
        // press play.
        ImageView infoButton = (ImageView)findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases5Nivel3Entreno14(P12.this);
            }
        });

        // The first name is spoken when going back to M11. The second is this step's title, which
        // is spoken when moving on to M12.
        ejercicio0Name = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset cannot be opened, the exception is
        // ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView imageView = (ImageView) findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Final copies are captured by the click handler below, which passes title, description,
        // asset name and video id to DetailActCls as extras.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout infoLayout =(LinearLayout)findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent2 = new Intent(P12.this, DetailActCls.class);
                intent2.putExtra("titulo", title);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                startActivity(intent2);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides. If it is true the banner is hidden, whatever the nested
        // checks find. If it is false the banner is loaded, whatever the biyearly and yearly keys
        // hold.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // Sound settings come from the default preferences, not from the subscription file. Both
        // "pito" and "voz" default to on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager= new TTSManager();
        ttsManager.init(this);
        // 40 seconds times 1000 gives 40000 ms, ticking every 100 ms.
        final long TIMER_DURATION = duration * 1000;
        countDownTimer = new CountDownTimer(TIMER_DURATION,100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel flag makes it cancel itself on the next tick, within 100 ms,
                // which also keeps onFinish and its navigation from running.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives a percentage. With 40 s the divisor is 400, so
                    // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int current = (int) (millisUntilFinished / (duration * 10) );
                    progressBar.setProgress(current);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Ends the step: an optional whistle and spoken name, then M12 opens without
            // animation.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String instruction = ejercicioName;
                    ttsManager.initQueue(instruction);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this and the earlier plan screens, so back from M12 does
                // not return here.
                finishAffinity();
            }
        }.start();

        ImageView closeButton = (ImageView)findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor. The flag pauses the timer
                // underneath it.
                new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Pauses the step before opening the system chooser with a plain-text store link.
        ImageView shareButton = (ImageView)findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView play = (ImageView)findViewById(R.id.continuar);
        // This button resumes the countdown.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String instruction = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(instruction);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Takes the last ticked value. This is also reached when the timer is already
                // running, in which case the old timer is cancelled and a new one continues from
                // the same time.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic, but for the
                // remaining time only. The percentage still uses the full duration, so the bar
                // carries on from where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int current = (int) (millisUntilFinished / (duration * 10) );
                            progressBar.setProgress(current);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String instruction = ejercicioName;
                            ttsManager.initQueue(instruction);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // This button pauses: it stops the GIF and sets the flag the
        // timer checks.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instruction = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(instruction);
                }
            }
        });

        // Both flags are set so that the running timer cancels on its next tick instead of
        // reaching onFinish after this screen has gone.
        ImageView leftButton = (ImageView)findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String instruction = ejercicio0Name;
                    ttsManager.initQueue(instruction);
                }

                // Plain finish is used here, unlike onFinish, so screens below this one in the
                // stack stay.
                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips ahead to M12 at once, speaking the same name that onFinish would.
        ImageView rightButton = (ImageView)findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)){
                    String instruction = ejercicioName;
                    ttsManager.initQueue(instruction);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The ad is loaded at creation and loaded again after each close, so a later show from the
        // close dialog has an ad ready if loading has finished.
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
        // The GIF is stopped in onStop, so it is restarted on every return to the screen, even
        // while paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play handler, so resuming also speaks its prompt when voice is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running step is marked for auto-resume. A step the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick or finish can fire
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for non-subscribers. The listener's callbacks have empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the banner calls. The banner is still paused, resumed and
        // destroyed when hidden for subscribers.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a dialog for leaving the routine. The cross icon and continue button only
     * dismiss it and leave the step paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stack is cleared first, then C5N3E14 is opened as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled, so a pending tick cancels the timer and onStop
                    // does not arm auto-resume.
                    isCanceled=true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
