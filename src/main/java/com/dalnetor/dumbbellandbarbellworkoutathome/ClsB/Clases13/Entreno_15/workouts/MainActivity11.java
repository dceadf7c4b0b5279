/*
 * Runs one timed exercise screen of a workout. It shows the exercise's name and looping GIF and
 * counts down 35 seconds on a text label and a progress bar. When the countdown ends it plays an
 * optional whistle and speech, then moves to the Pause_12 screen. The pause, continue, navigation
 * and lifecycle paths coordinate through the shared fields isPaused, isCanceled and timeRemaining,
 * which the timer's tick callback reads and writes. Subscription flags kept in a private
 * preference file decide whether the banner and the exit interstitial appear. Voice and whistle
 * settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioName;
        String ejercicioNext;
        String ejercicioVideo;
        /**
         * Exercise length in seconds, set once in onCreate to 35. The tick callbacks divide by it
         * to scale the progress bar.
         */
        private int duration;
        private SharedPreferences sharedPref;
        private TextView textView;
        private ProgressBar progressBar;
        private GifImageView gifImageView;
        private TTSManager ttsManager = null;
        private boolean isPaused = false;
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last tick that ran while the timer was neither paused nor
         * canceled. The continue button restarts the countdown from this value.
         */
        private long timeRemaining = 0;
        private CountDownTimer countDownTimer;
        /**
         * Set by onStop only when it interrupts a running countdown. onStart then resumes the
         * countdown once and clears the flag.
         */
        private boolean resumeOnStart = false;
        private InterstitialAd mInterstitialAd;
        private AdView mBottomBanner;
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        /**
         * Subscription flags live in this named file. The "voz" and "pito" settings are read from
         * the default shared preferences instead.
         */
        public static final String PREF_FILE = "MyPrfDB";
/**
 * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
 */
private SharedPreferences getPreferenceObject() {
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
        private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref =
            getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
    }
/**
 * An item that was never saved reads as false, so the user counts as unsubscribed by default.
 */
public boolean getSubscribeItemValueFromPref(String subscribeItem) {
    return getPreferenceObject().getBoolean(subscribeItem, false);
    }
public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
    // commit() writes synchronously and returns a success flag, which is ignored here.
    getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                // The screen is locked to portrait, so rotation never recreates the activity and
                // restarts the countdown.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

                ejercicioName = getResources().getString(R.string.barra_m7_17);
                ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
                ejercicioGif = "barra_m7_17.gif";
                ejercicioVideo = "2U73BepNO-I";
                ejercicioNext = getResources().getString(R.string.barra_m7_17);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
        // The whole GIF asset is read into memory before it is handed to the view. If reading
        // fails the exception is swallowed and the view stays without an animation, while the
        // later start and stop calls still run.
        byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
        gifImageView.setBytes(bytes);
        gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
// The info listener below reads these captured copies as the extras for the detail screen.
final String titulo = ejercicioName;
final String desc = ejercicioDesc;
final String gif = ejercicioGif;
final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Setting only isPaused lets the next tick cancel the timer. Because the flag
                    // is already set when onStop runs, the countdown is not resumed on return, and
                    // the user must press continue.
                    isPaused = true;
                    //intent with extras
                    Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);

                }
            });

        // Default preferences hold the user settings "voz" for speech and "pito" for the whistle,
        // and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String d = "35";
        duration = Integer.parseInt(d);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it, so no reference to it is kept.
                new DialogInfoClase9Entreno8(MainActivity11.this);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set the banner is hidden and never loaded. Otherwise an ad
        // request is sent to it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
        mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
        mBottomBanner.setVisibility(View.GONE);
        }
        }
        }else{
        setUpBottomBanner();
        }


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The countdown resumes from the last recorded tick. For example, pausing when the
                // label showed 20 seconds gives a new timer of about 20000 ms, with progress near
                // 57.
                long timeTotal =timeRemaining;
                // Any older timer is canceled first, so two timers cannot both reach onFinish and
                // open the pause screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeTotal, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The pause button never cancels the timer directly. The next tick after
                        // isPaused or isCanceled is set calls cancel(), so onFinish and its
                        // navigation are skipped. timeRemaining keeps the last running tick's value
                        // for a later resume.
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // When speech is enabled, the spoken resume prompt is queued after the timer
                // starts.
                if(sharedPref.getBoolean("voz", true)) {
                    //voz
                    String don_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(don_weiter);
                }
            }
        });
        //PAUSE
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, while the countdown stops at the next tick after isPaused
                // is set.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    //voz
                    String don_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(don_pause);
                }
                isPaused = true;


            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well, so a tick that is still pending cancels the timer
                // instead of letting onFinish open Pause_12 after this screen is gone.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    //voz
                    String don_pause = getResources().getString(R.string.pausa) ;
                    String names = ejercicioName;
                    // The speech joins the pause prompt with the current exercise name, with no
                    // separator added here.
                    ttsManager.initQueue(don_pause+names);
                }
                //intent
                Intent main2Activity = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(main2Activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    //voz
                    String don_pause = getResources().getString(R.string.pausa) ;
                    String names = ejercicioNext;
                    ttsManager.initQueue(don_pause+names);
                }
                //intent
                Intent main2Activity = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(main2Activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dialog's exit button ends the workout. Closing or continuing just
                // dismisses it and leaves the countdown paused.
                new MainActivity11.DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent carries the app's store page address and opens the
                // system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String app = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, app);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so it shrinks toward the opposite end as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is created before any button can be tapped, because every handler
        // that speaks calls initQueue on it.
        ttsManager.init(this);
        // The first countdown runs 35 × 1000 = 35000 ms with a tick every 100 ms. At 17500 ms
        // left, the label shows 17 and the progress is 17500 / 350 = 50.
        long timeTotall =duration * 1000;
        countDownTimer = new CountDownTimer(timeTotall, 100) {
public void onTick(long millisUntilFinished) {
        if (!isPaused && !isCanceled) {
        textView.setText("" + millisUntilFinished / 1000);
        // remaining time as a percentage of the full duration
        int progress = (int) (millisUntilFinished / (duration * 10));
        progressBar.setProgress(progress);
        timeRemaining = millisUntilFinished;
        } else {
        cancel();
        }
        }

public void onFinish() {
        onCountdownFinish();
        }
        }.start();


        // The interstitial is shown only from the exit button of the close dialog, and only to
        // users without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String  adunit_interst =getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adunit_interst);
        mInterstitialAd.isLoaded();
        // Each time the ad is closed a new one is requested, so a later show has a fresh ad to
        // use.
        mInterstitialAd.setAdListener(new AdListener() {
public void onAdClosed() {
        requestNewInterstitial();
        }
        });
        // The first interstitial is requested here, while the exercise runs, ahead of any exit.
        requestNewInterstitial();
        }
@Override
protected  void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on continue reuses its logic. It rebuilds the timer from
            // timeRemaining and speaks the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
        }
@Override
protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for auto-resume. A
        // countdown paused by the user stays paused across the stop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly here, without waiting for a tick, because ticks may
            // keep arriving while the activity is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
        }
@Override
public void onBackPressed() {
        // super is never called, so the back key cannot leave the screen directly. It pauses the
        // countdown and asks for confirmation through the dialog.
        new MainActivity11.DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
        }
private void onCountdownFinish() {
        // The bar is set to zero because the last tick may have left a small value such as 1.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
                if(sharedPref.getBoolean("voz", true)) {
                    //voz
                    String don_pause = getResources().getString(R.string.pausa) ;
                    String names = ejercicioNext;
                    ttsManager.initQueue(don_pause+names);
                }
        // A finished countdown moves to Pause_12 without animation and finishes this activity, so
        // back from the pause screen does not return here.
        Intent intent= new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        }


private void setUpBottomBanner() {
        // Requests are marked for the registered test device, which the ads SDK serves test ads
        // to.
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
@Override
public void onResume() {
        super.onResume();
        // The banner lifecycle calls are guarded in case the layout has no banner view. Banner
        // work is paused and resumed along with the activity.
        if (mBottomBanner != null) {
        mBottomBanner.resume();
        }
        }
public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
        mBottomBanner.pause();
        }
        }
public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
        mBottomBanner.destroy();
        }
        }
/**
 * Sends a new load request for the same interstitial instance and the same test-device settings as
 * the banner.
 */
private void requestNewInterstitial() {
        AdRequest adRequestInterst = new AdRequest.Builder()
        .addTestDevice(DEVICE_ID)
        .build();
        mInterstitialAd.loadAd(adRequestInterst);
        }


private class DialogCerrarRutina {
    /**
     * The constructor builds and shows the confirmation dialog itself. Its buttons act on the
     * enclosing activity's flags and ads.
     */
    private DialogCerrarRutina(final Context context) {
        final Dialog dialog = new Dialog((context));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable, the dialog also closes on back or an outside tap, which, like the
        // close and continue buttons, leaves the countdown paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        // The exit path opens the workout's overview screen, shows the interstitial to users
        // without the monthly flag, then finishes this screen.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno15.class);
                startActivity(intent);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }else{

                    mInterstitialAd.show();
                }


                // Setting isCanceled makes the next tick cancel the timer, so onFinish cannot open
                // the pause screen after exit.
                isCanceled = true;

                dialog.dismiss();
                finish();
            }
        });
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The dialog is built and shown in one step, so each back press or close tap creates a new
        // one.
        dialog.show();


    }
}
        }
