/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise GIF and counts 35
 * seconds down on a text view and a progress bar, with optional spoken cues and a whistle. When
 * the countdown ends, or the user moves forward or back, it opens a pause screen and finishes. The
 * pause, close, info, share and back actions only raise shared flags (isPaused, isCanceled), which
 * the running timer checks on each tick. The continue button, also triggered from onStart after
 * onStop paused a running timer, builds a new timer from the last recorded remaining time. Ads are
 * shown unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own file, "MyPrfDB", opened with mode 0 (private). This
     * store is separate from the default preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    ///--Verify is item is subscribed
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A missing key reads as false, so an item never saved counts as not subscribed.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    //// --Save subscribed item value to preference
    public void saveSubscribeItemValueToPref(String itemId, boolean isSubscribe) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, isSubscribe);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused =false;
    private boolean isCanceled = false;
    String ejercicioDesc,ejercicioName,ejercicioGif, ejercicioVideo,ejercicioNext;
    private GifImageView gifImageView;
    /**
     * Milliseconds left, updated on every running tick. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif ="man_m1_5.gif";
        ejercicioVideo="UhgmoSGxTGU";
        ejercicioNext = getResources().getString(R.string.barra_m1_8);

        final ImageView titulo = findViewById(R.id.image);
        titulo.setImageResource(R.drawable.clases_b_09);

        final TextView cabecera = findViewById(R.id.titulo);
        cabecera.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        String assetName = ejercicioGif;
        try {
            // The whole asset is read into memory and handed to the GIF view. If the asset can't
            // be opened, the IOException is swallowed: the view stays without animation and the
            // rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(assetName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        final ImageView ejer = findViewById(R.id.ejer9);
        ejer.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout layoutToolejer = findViewById(R.id.info);
        layoutToolejer.setOnClickListener(new View.OnClickListener() {
            // Opens the detail screen with the exercise's title, description, GIF asset name and
            // video id as extras. It also raises isPaused, so the countdown cancels itself on its
            // next tick.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Obtain a reference to shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds. The timer length (35 × 1000 = 35000 ms) and the progress scale
        // both derive from this value.
        duration = Integer.parseInt("35"); // exercise duration in seconds

        ImageView clases_info = findViewById(R.id.buttonInfoClases);
        clases_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno9(MainActivity9.this);
            }
        });

        //admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: if it is set, the banner is hidden whatever
        // the nested checks find. Otherwise the banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //subscribed aqui
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Ocultar los botones aqui
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        // Countdown
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes after a pause. It clears both flags, cancels any old timer object and
                // builds a new one from timeRemaining. Without clearing the flags, the new timer
                // would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause, navigation and close buttons only set these flags, and this
                        // check cancels the timer on its next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales remaining ms to a 0–100 value. At the start, 35000 / (35 ×
                            // 10) = 100; at 17500 ms it gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the "voz" preference has never been set.
                if(sharedPref.getBoolean("voz", true)) {
                    String continueStatuss = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continueStatuss);
                }
            }
        });

        // Pause
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flags the pause. The timer keeps running until its next tick sees isPaused
                // and cancels itself, so the displayed time and timeRemaining freeze at the last
                // tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String restart = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(restart);
                }
                isPaused=true;
            }
        });

        // Previous exercise
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer on its next tick. It also
                // keeps onStop from arranging a resume, since this activity finishes.
                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String dialogGo = getResources().getString(R.string.pausa);
                    String lastEx = ejercicioName;
                    // The spoken text joins the pause phrase with the current exercise's name. The
                    // forward button and the natural finish use the next exercise's name instead.
                    ttsManager.initQueue(dialogGo+lastEx);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0, 0 suppresses the transition animation between this screen and the
                // pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Segue Ejercicio
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled=true;
                if(sharedPref.getBoolean("voz", true)) {
                    String dialogGo = getResources().getString(R.string.pausa);
                    String lastEx = ejercicioNext;
                    ttsManager.initQueue(dialogGo+lastEx);
                }
                // Skipping forward leads to the same pause screen that onCountdownFinish opens
                // when time runs out.
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The dialog shows immediately and the countdown pauses. Dismissing it does not
                // clear isPaused, so the timer stays stopped until the continue button is pressed.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so it empties from the opposite side
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created before the first timer starts, so the tick, finish and click
        // handlers find it already set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long dur = duration * 1000L;
        // This is the initial countdown of the full 35000 ms. Its ticks use the same flag check
        // and progress formula as the timer built by the continue button.
        countDownTimer = new CountDownTimer(dur, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // init interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Once an interstitial is closed, another is requested, so a later exit can show a loaded
        // ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // load interstitial
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler. The countdown restarts from
            // timeRemaining, and the resume cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A countdown the user already paused stays paused when
        // the screen returns, because resumeOnStart is not set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick can leave a small non-zero value.
        progressBar.setProgress(0);
        // The whistle defaults to on when "pito" is unset.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String dialogGo = getResources().getString(R.string.pausa);
            String lastEx = ejercicioNext;
            ttsManager.initQueue(dialogGo+lastEx);
        }
        // Opens the pause screen before the next exercise and finishes this activity, so Back from
        // there does not return here.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance creates and shows the close-routine dialog; the instance itself is not
     * kept. It has three buttons: the close icon and continue only dismiss it, and exit leaves the
     * routine.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This opens the routine screen, then dismisses the dialog and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno16.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device before loading into the
        // bottom banner.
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
        // The banner is looked up in onCreate. These null checks guard the lifecycle forwarding
        // for pause, resume and destroy.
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
        // Loads a fresh ad into the shared interstitial. It is called once from onCreate and again
        // from the listener each time an ad closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }



}
