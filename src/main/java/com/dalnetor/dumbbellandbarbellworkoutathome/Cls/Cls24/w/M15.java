/*
 * Runs one timed exercise step of a workout routine on a portrait screen. It shows the exercise
 * title, a GIF read from assets and a 50-second countdown with a progress bar. It speaks cues
 * through TTSManager and plays a whistle when the default preferences allow. The running
 * CountDownTimer checks isPaused and isCanceled on every tick and cancels itself once either is
 * set by the pause, info, share, close, back or left actions, while the continue button builds a
 * new timer from the saved timeRemaining. Subscription flags read from the MyPrfDB preference file
 * decide whether the bottom banner loads and whether an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * All state lives in fields shared by the click listeners, the anonymous timer callbacks and the
 * inner close dialog.
 */
@SuppressLint("SetTextI18n")
public class M15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 50 in onCreate; it scales both the timer length and the
     * progress value.
     */
    private int duration;
    /**
     * Created and initialised near the end of onCreate, after the listeners that use it are
     * registered; those listeners only run on later clicks.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences; the boolean "voz" gates every TTS call and "pito" gates the
     * whistle, both read with true as the default.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Either flag being true makes the next onTick of the running timer cancel it; the continue
     * button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick, which the continue button restarts from; it
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Separate preference file for subscription flags, distinct from the default preferences held
     * in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Any item id that was never saved reads as false.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the flag is stored by the time the call returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Set once in onCreate and read by the info button, the left button's spoken cue and
     * DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        Resources res = getResources();
        ejercicioName = res.getString(R.string.z105);
        ejercicioDesc = res.getString(R.string.Desc_z105);
        // Asset file name, read as raw bytes below and also passed to DetailActCls.
        ejercicioGif= "z105.gif";
        // Passed unchanged to DetailActCls under the "video" extra.
        ejercicioVideo = "Yas0kF33MVE";

        TextView mTituloText = findViewById(R.id.titulo);
        mTituloText.setText(ejercicioName);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_24);

        //Seteo el Gif
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and setup continues
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Activity titulo y desc a DetailAct
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout buttonInfo =  findViewById(R.id.info);
        // Stops the GIF and sets isPaused so the timer cancels itself on its next tick, then opens
        // DetailActCls with the four extras.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;

                Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);

            }
        });

        //Imagen del Ejercicio
        ImageView mEjercicioImageView = findViewById(R.id.ejer15);
        mEjercicioImageView.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is always 50 here.
        duration = Integer.parseInt("50");

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses the timer the same way as the info button before constructing
                // DialogInfoClases24NoEquip.
                isPaused = true;

                new DialogInfoClases24NoEquip(M15.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome: when true the banner is hidden and the
        // nested checks only hide it again; when false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {
            setUpBottomBanner();
        }

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Resumes the GIF and clears both flags so the new timer's ticks update the views.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick; for example, after pausing at 32,400 ms
                // left, the new timer runs 32,400 ms.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the previous timer keeps two timers from updating the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            this.cancel();
                        }

                        else {

                            // Whole seconds left, truncated: 49,950 ms shows 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration * 10 maps the remaining time onto 0 to 100:
                            // with duration 50 the divisor is 500, so 50,000 ms gives 100, 25,000
                            // gives 50 and anything under 500 gives 0.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue is queued only while "voz" is true.
                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The timer keeps running until its next tick sees isPaused, up to one 100 ms
                // interval later.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags stop the timer. The spoken text is the pausa string followed directly
                // by the exercise name, with no separator.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    Resources res = getResources();
                    String text = res.getString(R.string.pausa);
                    String nameEjercicio = ejercicioName;
                    ttsManager.initQueue(text + nameEjercicio);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0, 0 disables the transition animation, and finish() removes this screen
                // from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // This screen offers no forward button.
        right.setVisibility(View.GONE);

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the exit confirmation and pauses; leaving happens only through the
                // dialog's exit button.
                new DialogCerrarRutina(M15.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses before handing the share text to the system chooser.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the mirrored direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 * 1000 = 50,000 ms in total, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // First timer, started as soon as the screen is created; its tick logic matches the
        // continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // Setting isPaused or isCanceled elsewhere makes this timer cancel itself here.
                if (isPaused || isCanceled) {

                    this.cancel();
                }

                else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // AdMob
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground and restarts the GIF even when isPaused is true;
        // the timer is not restarted here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it opens the close dialog and pauses.
        new DialogCerrarRutina(M15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End handler shared by both timers: it zeroes the bar, shows the end text, stops the GIF,
     * then whistles if "pito" is set and speaks if "voz" is set. It does not navigate anywhere.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            Resources res = getResources();
            String text = res.getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthlyId flag is false; it loads the banner with the test device
     * registered.
     */
    private void setUpBottomBanner() {
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);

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

        // The null check guards lifecycle calls on the banner view field.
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
        // Cancelling here stops ticks from touching views after destruction; countDownTimer is
        // assigned in onCreate.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Builds and shows the exit dialog entirely inside its constructor, so callers only construct
     * it.
     */
    @SuppressLint("SetTextI18n")
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Button buttonSalir, buttonContinuar;
            ImageView buttonCerrar;

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it the same way the cross and continue buttons do.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            // Dismiss only; isPaused stays true, so the countdown resumes only through the
            // continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens Cl24Act before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));

                    // The interstitial is shown only when the monthlyId flag is false; the inner
                    // checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }
                    }

                    else {

                        mInterstitialAd.show();

                    }

                    // isCanceled stops the timer before finish() closes this screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Same as the cross button: the dialog closes while the exercise stays paused.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
