/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, counts down 35 seconds on a text field and a progress bar, and can speak cues through
 * TTSManager. The flags isPaused and isCanceled and the field timeRemaining are shared by every
 * button handler, both timers and the lifecycle callbacks. Pausing only sets a flag, and the
 * running timer cancels itself on its next tick. Play builds a fresh timer from the last recorded
 * time. When the countdown ends or an arrow is pressed, the activity starts a pause screen and
 * finishes itself. Ads are skipped only when the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {


    private GifImageView gifImageView;

    /**
     * Name of the private preference file that holds the subscription flags; voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds; the initial timer and the progress scaling both depend on
     * it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; the active timer checks it on each tick and
     * cancels itself, so a pause takes effect within about one tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward another screen, so no later tick updates views or records time.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; the play button restarts from this value, not
     * from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(
                        PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";
        // The next exercise's name is what gets announced when moving forward to Pause_14.
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        ImageView mImageView1 = findViewById(R.id.image);
        mImageView1.setImageResource(R.drawable.clases_b_09);

        TextView mTextView = findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener can pass them as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView mImageViewEjercicio13 = findViewById(R.id.ejer13);
        mImageViewEjercicio13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botonInfo1 = findViewById(R.id.info);

        botonInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // Only pauses; returning from the detail screen does not resume, because onStop
                // skips setting resumeOnStart while isPaused is already true.
                isPaused = true;

                Intent mIntent = new Intent (MainActivity13.this, DetailActCls.class);
                mIntent.putExtra("titulo",titu);
                mIntent.putExtra("desc",des);
                mIntent.putExtra("gif",g);
                mIntent.putExtra("video",v);
                startActivity(mIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 35, giving a 35 second countdown.
        duration = Integer.parseInt("35");

        ImageView mButtonInfoClases = findViewById(R.id.buttonInfoClases);
        mButtonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno6( MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads; the nested checks just hide the
        // banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView botonplay = findViewById(R.id.continuar);

        botonplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick value, for example 17,400 ms if pause came
                // at that point.
                long millisUntilFinished = timeRemaining;

                // Cancels any previous timer so two timers never update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {
                            textView.setText(String.valueOf(millisRemaining/1000));
                            // Scales to 0..100 for a 35 second run: 35,000 / 350 gives 100, and
                            // 17,500 / 350 gives 50.
                            progressBar.setProgress((int) (millisRemaining/(duration * 10)));
                            timeRemaining = millisRemaining; // 更新剩余时间
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Voice cues default to on when the "voz" key was never saved.
                if(sharedPref.getBoolean("voz",true ) ){
                    String mensaje = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(mensaje);
                }
            }

        });

        ImageView botonpausa = findViewById(R.id.pausa);

        botonpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true ) ){
                    String saludo = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(saludo);
                }
                // The flag is set after the spoken cue is queued, and the timer stops on its next
                // tick.
                isPaused = true;
            }

        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer cannot fire onCountdownFinish
                // after the screen changes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true ) ){

                    String pausee = getResources().getString(R.string.pausa);
                    String saludo = ejercicioName;
                    ttsManager.initQueue(pausee+saludo);
                }

                // Going back leads to Pause_13, and going forward leads to Pause_14; transitions
                // are disabled and this activity is finished so it does not stay on the back
                // stack.
                Intent mIntent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(mIntent);
                overridePendingTransition(0,0);
                MainActivity13.this.finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true ) ){

                    String pausee = getResources().getString(R.string.pausa);
                    String saludo = ejercicioNext;
                    ttsManager.initQueue(pausee+saludo);
                }

                Intent mIntent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(mIntent);
                overridePendingTransition(0,0);
                MainActivity13.this.finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor; the timer is paused while it is
                // open, and "continue" only dismisses it, so the user must press play.
                new MainActivity13.DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text message through the system chooser.
                Intent mIntent = new Intent();
                mIntent.setAction(Intent.ACTION_SEND);

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                mIntent.setType("text/plain");
                mIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(mIntent, ("Share with")));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated so it drains visually from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The TTS manager is created after the click listeners are set, but it exists before any
        // of them can run, since clicks arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms, ticking every 100 ms.
        long millisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            @Override
            public void onTick(long millisRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisRemaining/1000));
                    progressBar.setProgress((int) (millisRemaining/(duration * 10)));
                    timeRemaining = millisRemaining; // 更新剩余时间
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, with no press of play needed.
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is loaded so the next show has an ad
        // ready.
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
        gifImageView.startAnimation();
        // The flag is reset before clicking play so repeated starts do not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the play button's handler, so resuming rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a user pause stays paused after the app
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog lives only through the listeners it registers; constructing the object is what
     * shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = mDialog.findViewById(R.id.buttonCerrar);
            Button salirButton = mDialog.findViewById(R.id.buttonSalir);
            Button continuarButton = mDialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine list; the dialog is dismissed and this activity finished at
                    // the end.
                    Intent intent = new Intent (getApplicationContext(),Clase13ActivityEntreno13.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads have no other effect.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Set so that any remaining tick of the paused timer stays inert after finish.
                    isCanceled = true;

                    mDialog.dismiss();
                    finish();
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mDialog.show();
        }
    }

    /**
     * Shared end of both timers: it empties the bar, optionally whistles, announces the next
     * exercise and moves on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" was never saved.
        if(sharedPref.getBoolean("pito",true ) ){
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true ) ){
            String pausee = getResources().getString(R.string.pausa);
            String saludo = ejercicioNext;
            ttsManager.initQueue(pausee + saludo);
        }

        // A finished countdown always advances to Pause_14, the same target as the right arrow.
        Intent mIntent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(mIntent);
        overridePendingTransition(0,0);
        MainActivity13.this.finish();
    }

    /**
     * Loads the bottom banner using the test device id; the listener callbacks are empty.
     */
    private void setUpBottomBanner(){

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

    /**
     * The banner is forwarded the lifecycle events so ad refresh stops while the activity is not
     * visible, and it is released on destroy.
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

    /**
     * Builds a request with the same test device id and loads it into the single interstitial
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
