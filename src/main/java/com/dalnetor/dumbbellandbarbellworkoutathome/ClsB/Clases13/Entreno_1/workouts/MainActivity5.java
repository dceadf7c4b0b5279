/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts 35 seconds
 * down on a label and a progress bar, and when time runs out it whistles, announces the next
 * exercise and moves to Pause_6. The buttons, dialogs and lifecycle callbacks share three fields:
 * isPaused, isCanceled and timeRemaining. A running timer checks the two flags on each tick and
 * cancels itself when either is set, and play builds a new timer from timeRemaining. Left leaves
 * for Pause_5 and right for Pause_6, and both finish this activity. Subscription flags in a
 * private preference file decide whether banner and interstitial ads appear, while the default
 * preferences switch the voice prompts and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Default shared preferences, read only for the "voz" and "pito" switches; subscription flags
     * live separately in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by every action that leaves or covers the screen; a running timer sees it on its next
     * tick and cancels itself, so timeRemaining keeps the last value shown.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good (left, right, exit); besides stopping ticks it
     * keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds, also the base of the progress divisor.
     */
    private int duration;
    /**
     * Milliseconds left as of the last unpaused tick; play restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it by clicking
     * play.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    /**
     * Both helpers open PREF_FILE with mode 0, the private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemName) {
        return getPreferenceObject().getBoolean(subscribeItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemName, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(subscribeItemName, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed as a test device to every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait also keeps rotation from recreating the activity, which would rerun
        // onCreate and restart the countdown from 35 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";
        ejercicioNext = getResources().getString(R.string.man_m1_22);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before the view decodes it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF stays empty if the asset can't be read
        }

        // Final copies that the anonymous info listener sends as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView tool = findViewById(R.id.ejer5);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the countdown without setting resumeOnStart, so on return
                // the user must press play.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown lasts 35 seconds, parsed from a literal.
        duration = Integer.parseInt("35");


        ImageView explicacion = (ImageView) findViewById(R.id.buttonInfoClases);
        explicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown pauses before the help dialog is built and stays paused until play
                // is pressed.
                isPaused = true;
                DialogInfoGiantSet dialogInfo = new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is set the banner is hidden, and the nested
        // biyearly and yearly checks apply the same GONE state; otherwise the banner is loaded.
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

        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Resuming clears both flags so the new timer's ticks run, and any earlier timer
                // is cancelled so two never update the label at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime  = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ( ! isPaused && !isCanceled){
                            // Whole seconds by truncation: 34999 ms shows 34.
                            textView.setText(String.valueOf( millisUntilFinished  / 1000 ));
                            // Progress as a percentage of the full duration: with 35 the divisor
                            // is 350, so 35000 ms left gives 100 and 17500 ms gives 50, truncated.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // A pause or cancel takes effect here, at most one 100 ms tick late,
                            // while timeRemaining keeps the last running value.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // The resume phrase is spoken only when "voz" is true, which is the default.
                if(sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( weiter );
                }
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pause doesn't cancel the timer itself; setting isPaused makes the next tick
                // cancel it.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( pause );
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Both flags are set so the ticks stop and onStop won't schedule a resume, since
                // the activity finishes below.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioName;
                    // The current exercise name follows the pause phrase here; right and the
                    // natural finish announce ejercicioNext.
                    ttsManager.initQueue( pausa +  nameEjer );
                }

                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero transition animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String nameEjer = ejercicioNext;
                    ttsManager.initQueue( pausa +  nameEjer );
                }

                // Moving forward leads to the same Pause_6 screen the countdown reaches on its
                // own.
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor; the countdown pauses behind
                // it and stays paused if the user chooses to continue.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView shareRating = (ImageView) findViewById(R.id.buttonShare);
        shareRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown, then sends a plain-text store link through a
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, before the first timer starts; the click listeners above only run after
        // onCreate has returned, so they always find it initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long startTime  = duration * 1000;

        // First run, with the same tick logic as the timer that play builds.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if ( ! isPaused && !isCanceled){
                    textView.setText(String.valueOf( millisUntilFinished  / 1000 ));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();


        // The listener requests a fresh ad after each close, so a later exit has one loading.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (!mInterstitialAd.isLoaded()){
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
        }
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses play's logic: it rebuilds the timer from timeRemaining and
            // speaks the resume phrase if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused stays
        // paused across stop and start.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit confirmation instead of closing the screen, and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows a title-less confirmation dialog with a transparent background from its
     * constructor; close and continue only dismiss it, while exit leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it without leaving, with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list; the dialog is dismissed and this activity finished at
                    // the end.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno1.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag matters: non-subscribers get the
                    // interstitial, and the nested checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so the onStop that follows doesn't arrange a
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shared end of the countdown, reached from either timer's onFinish: empty the bar, whistle if
     * "pito" is set, announce the next exercise if "voz" is set, then go to Pause_6 and finish.
     */
    private void onCountdownFinish() {

        // The bar is emptied explicitly, since ticks stop updating once the countdown ends.
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String nameEjer = ejercicioNext;
            ttsManager.initQueue( pausa +  nameEjer );
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // The banner request marks DEVICE_ID as a test device; both listener callbacks are empty.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner is paused and resumed along with the activity so it stops refreshing while
        // the screen is hidden.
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
            // Releases the banner when the activity is torn down.
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a new request and loads a new interstitial; it runs once in onCreate and
     * again after every ad close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
