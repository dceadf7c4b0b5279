/*
 * Runs a 60-second rest countdown before an exercise, with the exercise's GIF played from assets,
 * a details screen, share, pause and continue, previous and next navigation, and ads shown unless
 * a subscription flag is set. The timers, the buttons and the lifecycle methods share three pieces
 * of state: isPaused, isCanceled and timeRemaining. A tick that sees either flag set cancels its
 * own timer, and continue starts a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to stop a running countdown while the screen is hidden and resume it afterwards.
 * When a countdown ends, it plays a whistle and speaks the exercise name according to the
 * preferences, then opens MainActivity8 and finishes this task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen placed between the exercise screens MainActivity7 and MainActivity8. All setup,
 * including the first countdown, happens in onCreate.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Exercise data shown here and passed to the details screen. ejercicio0Name is spoken by the
     * previous button and is loaded from the same string resource as ejercicioName.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets both the timer length (duration*1000 ms) and the
     * progress scale (ms/(duration*10) gives 0 to 100).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;

    private TTSManager ttsManager =null;
    /**
     * Pause flag read by every tick; a tick that finds it true cancels its own timer instead of
     * updating the view.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through navigation or the exit dialog, so no tick keeps
     * running and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick taken while running; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public final static String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in a separate private preferences file, not in the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_5);
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; if the asset cannot
        // be opened, the error is swallowed and the screen stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imgTitulo = findViewById(R.id.ejer8);
        imgTitulo.setImageResource(R.drawable.ic_ejercicios);
        imgTitulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imgClase = findViewById(R.id.image);
        imgClase.setImageResource(R.drawable.clases_b_09);

        // Final copies captured by the info listener and sent as extras to the details activity.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                // Pausing before opening details stops the countdown within one tick. Because
                // isPaused is already true when onStop runs, no auto-resume is scheduled, and the
                // timer waits for the continue button after the user returns.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra( "titulo",titu);
                intent.putExtra( "desc",des);
                intent.putExtra( "gif",g);
                intent.putExtra( "video",v);
                startActivity( intent );
            }
        });

        //ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; when it is true, the banner is
        // hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            setUpBottomBanner();
        } else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //temporizador
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles read below,
        // and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the progress bar mirrored, so it empties from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms, computed as an int and widened to long.
        long millisInFuture = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_8.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect on the next tick, at most about 100 ms
        // later.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    // Seconds are truncated, not rounded: with 59950 ms left the view shows 59.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Percentage of the full duration: with 30000 ms left, 30000 / (60*10) = 50.
                    int timerMillis = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(timerMillis);
                    // Stored only on running ticks, so after a pause this holds the last running
                    // value and can lag the true time by up to one tick.
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    this.cancel();
                }
            }
            // Reached only if no tick saw a pause or cancel flag. It moves on to the next exercise
            // and uses finishAffinity, unlike the skip button's finish.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit confirmation dialog and pauses the countdown. Dismissing the
                // dialog does not resume it; only the continue button does.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Shares a plain-text store link through the system chooser and pauses the
                // countdown first, so it does not run out while the chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Continue announces itself when voice is on, restarts the GIF, clears both flags
                // and starts a new timer from timeRemaining. If it is tapped while the countdown
                // is running, the current timer is replaced by one started from the last stored
                // value.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                // The old timer is canceled so that two timers cannot both tick and both run
                // onFinish, which would start MainActivity8 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer but shorter: with 25000 ms saved, it shows 25 and
                // 41 percent right away on its first tick.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // The progress is still scaled by the full duration, so after resuming
                            // the bar continues from the same percentage instead of restarting at
                            // 100.
                            int timerMillis = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(timerMillis);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //btn pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag and speaks; the running timer stops itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //btn atras ejerc
        ImageView left = findViewById(R.id.left);
        // Going back sets both flags, so the pending timer cancels itself and onStop does not
        // schedule a resume. It then opens MainActivity7 and finishes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //btn salto
        ImageView right = findViewById(R.id.right);
        // Skipping jumps straight to MainActivity8 without waiting for the countdown, and the name
        // spoken is the one that onFinish would speak.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Start loading the ad in the background.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on first start too, and on every return to the foreground, even when the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so it also speaks the continue
            // message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a countdown that is paused or
        // canceled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen; it opens the same exit confirmation as the close button
        // and pauses.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    /**
     * Builds and shows the dialog from its constructor; callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button radioButtonSalir = dialog.findViewById(R.id.buttonSalir);
            Button radioButtonCont = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            radioButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout overview, shows the interstitial when the monthly
                    // flag is false, and marks the screen canceled before finishing so that onStop
                    // does not schedule a resume.
                    startActivity(new Intent(Pause_8.this.getApplicationContext(), Clase9ActivityEntreno3.class));
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            radioButtonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Both ad requests register the same test device id.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner's listener overrides the load and close callbacks with empty bodies.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy; the null checks guard
        // calls made before the view has been found.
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
        // Destroying the banner with the activity releases its resources; the countdown and the
        // text-to-speech manager are not stopped here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
