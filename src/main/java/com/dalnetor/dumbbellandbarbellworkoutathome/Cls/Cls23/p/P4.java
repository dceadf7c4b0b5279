/*
 * Runs one timed exercise screen. It loops an asset GIF, counts 50 seconds down on a reversed
 * progress bar, and on reaching zero optionally whistles and speaks, then opens M4 and closes the
 * task's activities below it. Pausing works through the shared flags isPaused and isCanceled:
 * every timer checks them on each tick and stops itself once either is set, while timeRemaining
 * keeps the last running value. Continuing replaces the timer with a new one started from that
 * value, and onStop/onStart use the same path to freeze and resume around the screen going to the
 * background. Ads appear unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.DialogInfoClases23NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Speaks the cues for finish, pause, continue and skipping when the "voz" preference allows
     * it.
     */
    private TTSManager ttsManager = null;      // text-to-speech
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, used both to build the first timer and as the scale for
     * progress values.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the last tick while the timer was running; the continue handler
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes automatically instead
     * of waiting for the user.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Interstitial
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file only this app
        // reads.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String productId,
                                             boolean value) {
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory, because the view takes raw bytes rather than a
            // stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        final ImageView e4 = (ImageView) findViewById(R.id.ejer4);
        e4.setImageResource(R.drawable.ic_ejercicios);
        // Tints this indicator icon with the app's red color.
        e4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);



        ImageView fondo = (ImageView)findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_23);





        // Final copies so the anonymous click listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the timer; since isPaused is already true when
                // onStop runs, the timer does not resume by itself on return and waits for the
                // continue button.
                isPaused = true; //ejercicioContador
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides: when it is true the banner is hidden, and otherwise a
        // banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(AdView.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(AdView.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(AdView.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        TextView textCalentar = (TextView) findViewById(R.id.textPausa);
        // Defaults in preferences; "pito" and "voz" both count as on until they are set to false.
        textCalentar.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);

        duration= Integer.parseInt("50");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);



        // 50 s gives 50000 ms, counted in 100 ms steps.
        final long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        ImageView infor = (ImageView) findViewById(R.id.buttonInfoClases);
        infor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; //ejercicioContador
                new DialogInfoClases23NoEquip(P4.this);
            }
        });
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause or exit only sets the flags; the running timer notices on its next tick,
                // at most about 100 ms later, and stops without updating the display.
                boolean condition = !isPaused && !isCanceled;
                if (condition) {

                    // Integer division truncates, so 49950 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 (500 here) to give a 0–100 value: 50000 ms gives 100,
                    // 25000 ms gives 50 and 499 ms gives 0.
                    int pro = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(pro);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // The whistle and the spoken name of the next exercise are each controlled by
                // their own preference.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String titu = ejercicioName;
                    ttsManager.initQueue(titu);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike plain finish, this also closes the activities below this one in the task
                // that share its affinity, so back does not return into the finished routine.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose=(ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                // The exit dialog stays up while the timer freezes; choosing to continue in the
                // dialog only dismisses it, so the countdown resumes through the continue button.
                isPaused = true; //ejercicioContador
            }
        });

        ImageView buttonShare=(ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; //ejercicioContador
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar=(ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz",true)){
                    String titu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(titu);
                }

                // Clearing both flags before starting the new timer is needed; otherwise its first
                // tick would see a stale flag and stop it again.
                gifImageView.startAnimation();

                isPaused = false; //ejercicioContador
                isCanceled = false;

                // Restarts from the last value saved while running. Example: a pause at 23400 ms
                // shows 23 and resumes with the bar at 46.
                long millisInFuture1 = timeRemaining;
                long countDownInterval1 = 100;
                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers cannot both update the display
                    // or both fire onFinish and open M4 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture1, countDownInterval1) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        boolean condition = !isPaused && !isCanceled;
                        if (condition) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pro = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    /** final del contador */
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titu = ejercicioName;
                            ttsManager.initQueue(titu);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag changes here; the timer stops itself on its next tick, and
                // timeRemaining keeps the value from before the pause.
                isPaused = true; //ejercicioContador
                if(sharedPref.getBoolean("voz",true)){
                    String titu = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(titu);
                }

            }

        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from scheduling a resume while this
                // screen is being replaced.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String titu = ejercicio0Name;
                    ttsManager.initQueue(titu);
                }
                // Goes back to M3 and, when "voz" is on, speaks the name held in ejercicio0Name.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String titu = ejercicioName;
                    ttsManager.initQueue(titu);
                }
                // Skips ahead to M4 without waiting for the countdown; it speaks the same name
                // that is spoken when the timer finishes.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, another one is requested, so one is loading for the
        // next exit.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first interstitial load early, so an ad may be ready by the time the user
        // confirms exiting.
        requestNewInterstitial();
    }
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which cancels any old timer and counts down again from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume; one already paused by the user
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true; //ejercicioContador
    }

    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A tap outside or the back key dismisses the dialog without exiting, like the close
            // and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar=(ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exiting returns to Cl23Act and finishes this screen; the interstitial is
                    // shown first when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Cl23Act.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so the running timer stops on its next tick
                    // and onStop does not schedule a resume.
                    isCanceled = true; //ejercicioContador

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }



    }

    // Interstitial
    private void requestNewInterstitial() {
        // The same request form is used for the interstitial and the banner, both tagged with the
        // test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    // Bottom Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so the banner needs no response to load or close
        // events.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner, so ad refresh pauses while the screen
            // is hidden and the view is released on destroy.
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
