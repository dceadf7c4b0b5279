/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, and counts down 35 seconds. Every 100 ms it updates the seconds label and a progress
 * bar. The play, pause, rest, info, share and close controls all work through the shared fields
 * isPaused, isCanceled and timeRemaining. Each timer cancels itself on the first tick that sees
 * either flag set, and Play builds a fresh timer from the last remaining time. Voice prompts and
 * the end whistle depend on the default preferences "voz" and "pito". The banner ad is loaded and
 * an interstitial is shown on exit only when the monthly subscription flag in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity15 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that interrupts the exercise; the running timer sees it on its next
     * tick and cancels itself, so pausing takes effect within 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for the rest screen or quits the routine; like isPaused, it makes
     * the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran while neither flag was set, so Play
     * can resume from there instead of restarting the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it also divides the progress calculation so the bar runs
     * from 100 down to 0.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private InterstitialAd  mInterstitialAd;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from the
     * default preferences used for voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a device with no saved purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the flag is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    /**
     * Registered as a test device in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed before the layout is inflated, so the screen is never built in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m3_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_12);
        ejercicioGif = "barra_m3_12.gif";
        ejercicioVideo="mIqi3sd2oDY";
        TextView nameEjercicio=(TextView)findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);
        ImageView imageExcer=(ImageView)findViewById(R.id.image);
        imageExcer.setImageResource(R.drawable.clases_b_03);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array before animating; if the asset cannot be
        // opened, the exception is swallowed and the view simply has no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture the exercise data.
        final String  title = ejercicioName;
        final String  desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String  video = ejercicioVideo;
        LinearLayout buttonInfo=(LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops on its next tick; after
        // coming back, the user must press Play to resume from timeRemaining.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity15.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView image= (ImageView)findViewById(R.id.ejer15);
        image.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, so the first timer runs 35000 ms and the progress divisor is 35 * 10 =
        // 350.
        duration = Integer.parseInt("35");

        ImageView butFour = findViewById(R.id.buttonInfoClases);
        butFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity15.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no ad request is made; otherwise
        // setUpBottomBanner loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}

        }else{
            setUpBottomBanner();
        }


        ImageView buttonPlay = findViewById(R.id.continuar);
        // Cancels any existing timer before creating a new one, so two timers never tick together
        // and overwrite timeRemaining.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time; for example, pausing at 20400 ms left
                // gives a new 20400 ms timer, which first shows 20 and a progress of 20400 / 350 =
                // 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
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
                };
                countDownTimer.start();

                // Voice defaults to on unless "voz" was stored as false; ttsManager is created
                // later in onCreate, but click handlers only run after onCreate returns, so it is
                // already set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Only raises the flag; the timer cancels itself on its next tick and keeps the last
        // timeRemaining for Play.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView twoLeft = findViewById(R.id.left);
        // Sets both flags, announces the pause text followed by the exercise name, then swaps to
        // Pause_15 with no transition animation and finishes this screen.
        twoLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String exerName = ejercicioName;
                    ttsManager.initQueue(text + exerName);
                }
                Intent intent = new Intent(MainActivity15.this, Pause_15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView twoRight = findViewById(R.id.right);
        // The forward arrow is hidden, so this screen offers no next-exercise navigation.
        twoRight.setVisibility(View.GONE);

        ImageView butClose = findViewById(R.id.buttonClose);
        // Constructing DialogCerrarRutina shows the confirmation immediately; the timer is paused
        // while it is open.
        butClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

            ImageView buttonShare = findViewById(R.id.buttonShare);
            // Shares a plain-text store link through the system chooser and pauses the exercise
            // first.
            buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the fill shrink toward the opposite edge as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms; the views used in onTick are assigned above, before this timer
        // starts.
        int durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };
        // The exercise starts counting as soon as the screen is created, with no need to press
        // Play.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads a new ad after each one is closed, so a later show() has fresh content; the
        // first load is requested just below.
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
        // Restarts the GIF whenever the activity becomes visible, whether or not the countdown is
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina=new DialogCerrarRutina(MainActivity15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shows the end text with an empty bar, then plays the whistle and speaks the end text when
     * their preferences allow; the screen stays open afterwards.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    /**
     * Both listener callbacks are empty, so loading or closing the banner triggers nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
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
        // The banner is resumed and paused along with the activity lifecycle; the null checks only
        // guard against the view being missing from the layout.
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
        // countDownTimer is always assigned in onCreate, so it is non-null here; cancelling it
        // stops ticks from touching views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
        /**
         * Builds and shows a cancelable, untitled confirmation dialog with a transparent
         * background; callers discard the instance because the dialog keeps itself alive once
         * shown.
         */
        private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button btnNo = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnHelp = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Quitting opens the routine screen, shows the interstitial only when the monthly flag
            // is false, marks the countdown canceled and finishes this activity.
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno4.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }}

                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the caller already set isPaused, so the user must
            // press Play to resume the countdown.
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
