/*
 * Runs one timed exercise screen. It shows the exercise's title and animated GIF from assets, and
 * counts down 40 seconds with a text timer and a progress bar. When the countdown ends, or the
 * user taps next, it moves on to the P6 screen; tapping back returns to the P5 screen. Pausing and
 * stopping are done through the shared isPaused and isCanceled flags, which the running timer
 * checks on every 100 ms tick and then cancels itself. The remaining time is saved in
 * timeRemaining so that the continue button can start a fresh timer. Spoken cues are queued
 * through TTSManager. Banner and interstitial ads appear unless a subscription flag is set in a
 * private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise. The exercise data is fixed in onCreate, and the screens before and
 * after it are fixed as P5 and P6.
 */
public class M5 extends AppCompatActivity {

    /**
     * The five exercise strings are assigned once in onCreate and then read by the click handlers
     * and onCountdownFinish. The editor helper opens the PREF_FILE store, not the default
     * preferences, so subscription flags are kept apart from the voice and whistle settings.
     */
    String ejercicioName;String ejercicioDesc;String ejercicioGif;String ejercicioVideo;String ejercicioNext;private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    private SharedPreferences getPreferenceObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref;
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        return  getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, so the flag is written to disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Name of the private preferences file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer at its next tick but still allows a resume. isCanceled marks that
     * the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. It stays 0 until the first
     * tick; the continue button uses it as the new timer length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The fixed content for this exercise. ejercicioNext is the name spoken when announcing
        // the following exercise.
        ejercicioName = getResources().getString(R.string.z15);ejercicioDesc = getResources().getString(R.string.Desc_z15); ejercicioGif = "z15.gif"; ejercicioVideo = "SzlE8B9SV6U"; ejercicioNext = getResources().getString(R.string.z18);
        ImageView imagen = findViewById(R.id.image); imagen.setImageResource(R.drawable.clases_01);
        TextView textview = findViewById(R.id.titulo);
        textview.setText(ejercicioName);

        // Reads the whole GIF from assets into memory and starts the animation. If the read fails,
        // the GIF view is simply left empty.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            InputStream inputStream =getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imagenEquipamiento5 = findViewById(R.id.ejer5);
        imagenEquipamiento5.setImageResource(R.drawable.ic_tool_8);//cambiar icono del implemento obligatorio

        // Opens the detail screen with the title, description, GIF name and video id as extras. It
        // pauses first, so the countdown stops at its next tick while the user is away.
        LinearLayout a = findViewById(R.id.info);
            a.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches. Both count as
        // on when they are missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segsClases = "40";//TODO cambiar por segundos en String
        // Countdown length in seconds. It is later multiplied by 1000 for the timer and used as
        // duration * 10 to scale the progress bar.
        duration = Integer.parseInt(segsClases);//TODO cambiar por segundos en int
        ImageView info = findViewById(R.id.buttonInfoClases); info.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    DC1ActM7 dialog = new DC1ActM7(M5.this);

            }
        });

        // Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden. When it is true, the banner
        // is GONE whatever the other two flags hold. When it is false, the banner is loaded even
        // if another flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }


        ImageView cont = findViewById(R.id.continuar);
        // Resumes by replacing the old timer with a new one built from timeRemaining, because a
        // cancelled timer is not restarted here. Clearing both flags first keeps the new timer
        // from cancelling itself on its first tick.
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancels any previous timer first so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished){
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000L);
                            // Progress runs from 100 down to 0 over the countdown. For example,
                            // with duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0. The text at 39500 ms shows 39, because
                            // the seconds are truncated.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish(){
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks the continue cue only when the voice switch is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String CONTI = getResources().getString(R.string.sn_weiter);
                    String limpiar = CONTI;
                    ttsManager.initQueue(limpiar);
                }
            }
        });

        // Pausing only sets the flag, so the running timer cancels itself at its next tick.
        // timeRemaining keeps the value from the last tick before the pause.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausaS = getResources().getString(R.string.sn_pause);
                    String limpiar = pausaS;
                    ttsManager.initQueue(limpiar);
                }
                isPaused = true;
            }
        });

        // Setting both flags makes the current timer cancel itself rather than run out and also
        // launch P6. Only then is P5 started and this activity finished without a transition
        // animation.
        ImageView back = findViewById(R.id
                .left); back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa);
                    String proxNombre = ejercicioName;
                    String limpiar = proximo + proxNombre;
                    ttsManager.initQueue(limpiar);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Works the same way as back, but announces the next exercise and opens P6, the same
        // screen the countdown reaches on finish.
        ImageView next = findViewById(R.id.right); next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa);
                    String proxNombre = ejercicioNext;
                    String limpiar = proximo + proxNombre;
                    ttsManager.initQueue(limpiar);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the close-routine confirmation and pauses. Leaving or staying is handled inside
        // DialogCerrarRutina.
        ImageView close = findViewById(R.id.buttonClose); close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Pauses the exercise and opens the system chooser to share a plain-text store link.
        ImageView share = findViewById(R.id.buttonShare); share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the other side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because every click handler and onCountdownFinish
        // use ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //TODO cambiar por segundos en Milisegundos * 1000

        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // The first countdown covers the full duration, for example 40 × 1000 = 40000 ms with
        // ticks every 100 ms. Its ticks keep timeRemaining current so that a later resume has a
        // value to use.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished){
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000L);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish(){
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is only shown from the close dialog. Loading it here gives it time to
        // be ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an ad is closed, a new one is requested so the next show has content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

    }


    /**
     * After onStop paused a running countdown, this clicks continue in code, which rebuilds the
     * timer from timeRemaining. A user-paused countdown stays paused.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer is treated as running only when neither flag is set. In that case it is paused and
     * cancelled now, and marked to resume on the next onStart.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The system back action opens the same confirmation as the close button instead of leaving at
     * once.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog inside the constructor, so creating an instance is enough. The
     * instance itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just closes the dialog. The exercise
            // stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button seguir = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Goes to C1ActM7 and, for users without the monthly flag, shows the interstitial. It
            // then cancels the countdown and finishes this screen.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only to users without the monthly flag.
                        // isCanceled then stops the timer, and this activity is finished.
                        mInterstitialAd.show();
                    }

                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            // Staying only closes the dialog. The user must tap continue to resume the countdown.
            seguir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the countdown ends. It clears the bar, plays the whistle and the next-exercise cue
     * if their switches are on, then opens P6 with no transition and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa);
                    String proxNombre = ejercicioNext;
                    String limpiar = proximo + proxNombre;
                    ttsManager.initQueue(limpiar);
                }
            Intent intent = new Intent(M5.this, P6.class);
            startActivity(intent);

            overridePendingTransition(0, 0);
            finish();
    }

    /**
     * Loads a banner request that carries the test-device id. The attached listener takes no
     * action on load or close.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }
            @Override
            public void onAdLoaded() { }
        });
    }

    /**
     * Forwards the activity's resume to the banner. The null check guards against a banner that
     * was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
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
        // Releases the banner's resources before the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Starts loading a fresh interstitial. It is called once from onCreate and again after each ad
     * is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);

    }

}
