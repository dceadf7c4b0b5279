/*
 * Runs a ten-second rest countdown before the next exercise of a superset, then moves on to the
 * next exercise screen. onCreate loads the upcoming exercise's texts and looping GIF, decides from
 * stored subscription flags whether to load ads, and starts a timer. The timer and every button
 * share the isPaused, isCanceled and timeRemaining fields. Pausing only raises a flag that the
 * next tick turns into cancel(). Resuming builds a fresh timer from the last recorded remaining
 * time, and onStop/onStart use the same path to survive the screen going to the background.
 * Reaching zero, or the left/right arrows, starts the previous or next exercise activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Same literal that both ad requests register as a test device.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Title of the exercise before this rest, spoken when the left arrow goes back to it;
     * ejercicioName is the one that follows.
     */
    String ejercicio0Name;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer's start value and the divisor of the progress
     * formula, so both follow any change here.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by every control that stops the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so a stray tick cancels
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts the timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, telling onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    public Pause_4() {
    }

    /**
     * Subscription flags live in their own private preferences file, separate from the default
     * preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Texts are resolved here and captured as finals below, so the info screen receives the
        // same values the title shows.
        ejercicio0Name = getResources().getString(R.string.barra_m7_4);
        ejercicioName = getResources().getString(R.string.barra_m7_19);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_19);
        ejercicioGif = "barra_m7_19.gif";
        ejercicioVideo = "-oDea5RXQwg";

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen works.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and nothing resumes it on return;
        // because isPaused is already true, onStop does not mark it for auto-resume either, so the
        // user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden and never
        // loaded, and the nested checks just repeat the same GONE state; otherwise the banner ad
        // is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms, and ticks are requested every 100 ms.
        long MAX_TIME = duration * 1000;

        ImageView info2 = (ImageView) findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfo = new DialogInfoSuperSet(Pause_4.this);
            }
        });

        // First timer; the continue button and onStart replace it with an identical one seeded
        // from timeRemaining.
        countDownTimer = (new CountDownTimer(MAX_TIME, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause or cancel never stops the timer directly; the next tick does, leaving
                // timeRemaining at the last value written.
                if(!isPaused){
                    if(!isCanceled){
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Remaining time is divided by duration*10 (100 for ten seconds), giving a
                        // percentage: 10000 ms gives 100, 4550 ms gives 45; the text shows whole
                        // seconds, so 4550 ms displays 4.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }else{
                        cancel();
                    }
                }else{
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle and spoken exercise name each default to on when the preference was
                // never saved.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                // finishAffinity rather than finish closes this activity and the ones beneath it
                // in the task, so only the next exercise screen remains.
                finishAffinity();
            }
        }).start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view2) {
                // The dialog shows itself from its constructor; the countdown stays paused until
                // continue is pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view3) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resume path, also triggered by onStart: it cancels any remaining timer before creating
        // the new one so two timers never drive the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String text4 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text4);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer starts; for example a pause seen at the 6300 ms tick
                // restarts a 6300 ms countdown, and the progress formula still uses the full
                // duration, so the bar resumes at 63.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = (new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused){
                            if(!isCanceled){
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            }else{
                                cancel();
                            }
                        }else{
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        Pause_4.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }).start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only flags the state and stops the GIF; the timer cancels itself on its next
        // tick and keeps timeRemaining for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text9 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text9);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise's screen and speaks that exercise's name.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Marking the screen canceled keeps onStop from scheduling a resume while the
                // activity is being finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest and opens the next exercise immediately, the same destination as the
        // timer's onFinish, but with finish() instead of finishAffinity().
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                Pause_4.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is created and preloaded for every user; the exit dialog decides
        // whether it is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps one ad ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                //The INTERSTITIAL AD has been closed, so request a new one for the next time it's needed.
                requestNewInterstitial();
            }
        });
        //REQUEST a new interstitial now so it can be preloaded while you are using your app.
        requestNewInterstitial();

    }

    /**
     * Also runs after onCreate, where resumeOnStart is still false, so only the GIF restarts then.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so one return to the foreground resumes exactly
        // once; the click also speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; one that is
        // already paused or canceled stays as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit confirmation instead of leaving, and pauses the countdown as the close
     * button does.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Wrapper whose constructor builds, wires and shows the exit dialog; creating an instance is
     * all callers need.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine opens the workout overview, shows the preloaded interstitial
            // only when the monthly flag is unset (the nested checks have no effect), then cancels
            // and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Intent intent2 = new Intent(getApplicationContext(), Clase10ActivityEntreno15.class);
                    startActivity(intent2);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Set before finish() so the onStop that follows does not schedule an
                    // automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue here only closes the dialog; the countdown stays paused until the screen's
            // own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request with the test device registered and loads it into the shared interstitial;
     * it is called once from onCreate and again from the listener after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        //Request is built and loaded by calling LOADAD()
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Runs only for users without the monthly flag; the listener callbacks are empty, so loading
     * is the only effect.
     */
    private void setUpBottomBanner() {
        AdRequest buildRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner.loadAd(buildRequest);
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
     * Banner lifecycle calls are forwarded here; the null check covers the case where onCreate did
     * not assign the banner.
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

}
