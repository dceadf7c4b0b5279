/*
 * Runs one timed exercise step of a workout sequence, showing the exercise name, an animated GIF
 * read from assets, and a 35-second countdown with a progress bar and a seconds label. Pausing
 * works through the shared isPaused and isCanceled flags: the next timer tick sees them and
 * cancels the timer, while timeRemaining keeps the last remaining milliseconds so the continue
 * button can start a fresh timer from that point. When the countdown ends, or the right arrow is
 * tapped, the activity may whistle and speak, then opens P15 and finishes; the left arrow opens P7
 * instead. Subscription flags in the "MyPrfDB" preferences decide whether the banner loads and
 * whether an interstitial shows on quitting, while speech and whistle follow the default
 * preference keys "voz" and "pito".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    //region Standard Constant variable
    //test device
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests, the banner one in setUpBottomBanner and the
     * interstitial one in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //endregion

    //region Standard private variable
    private SharedPreferences sharedPref;

    /**
     * Assigned in onCreate; the timer callbacks use progressBar and textView, so both are set
     * before the first countDownTimer.start().
     */
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Created near the end of onCreate; the click handlers that speak can only run after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every action that interrupts the exercise; the running timer sees it on its next tick
     * and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise so a still-running timer stops on its next tick and onStop
     * does not schedule a resume.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by an unpaused tick; the continue button uses it as the length
     * of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running timer and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * In seconds; used both for the initial timer length and to scale the progress value.
     */
    private int duration;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //endregion

    //exercise data
    String ejercicioName;
    /**
     * Filled in onCreate; ejercicioDesc, ejercicioGif and ejercicioVideo go to the detail screen,
     * and ejercicioNext is spoken when moving on to P15.
     */
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;


    //region Standard method

    /*method to return the preference objects*/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from
        // the default preferences held in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*method to return the preference edit object*/
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /*Retrieve the key value in boolean from MyPrf*/
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        // A missing key gives false, so a device with no stored flag counts as unsubscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    /*Save the Key and vale in myPrf*/
    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(pref_key, pref_value).commit();
    }

    //endregion

    //region oncreate

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region info button
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags a pause; the countdown halts on its next tick,
                // within 100 ms, and resumes only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(M7.this);

            }
        });
        //endregion

        //region path next , desc , next,gif, video
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        //endregion

        //region foto , titulo, gif
        ImageView ejerciciofoto;
        ejerciciofoto = (ImageView) findViewById(R.id.image);
        ejerciciofoto.setImageResource(R.drawable.clases_05);

        TextView titulo;
        titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array because GifImageView.setBytes takes
            // bytes, not a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the gif is optional; the screen works without it
        }

        //endregion

        //region detalle descripcion

        //region create string for putExta
        final String titu;
        // Final copies so the anonymous click listener below can capture them.
        titu = ejercicioName;
        final String des;
        des = ejercicioDesc;
        final String g ;
        g = ejercicioGif;
        final String v ;
        v = ejercicioVideo;
        //endregion

        ImageView ico;
        ico = (ImageView) findViewById(R.id.ejer7);
        ico.setImageResource(R.drawable.ic_tool_8);

        //click
        LinearLayout info;
        info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen gets title, description, GIF asset name and video id under the
                // keys "titulo", "desc", "gif" and "video"; because isPaused is already true,
                // onStop schedules no resume, so the timer stays paused on return.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        //endregion

        //region hide elementos
        ImageView ico1;
        // Only the ejer7 icon is used on this screen; the seven icons ejer9 to ejer15 are hidden.
        ico1= (ImageView) findViewById(R.id.ejer9);
        ico1.setVisibility(View.GONE);

        ImageView ico2;
        ico2= (ImageView) findViewById(R.id.ejer10);
        ico2.setVisibility(View.GONE);

        ImageView ico3;
        ico3= (ImageView) findViewById(R.id.ejer11);
        ico3.setVisibility(View.GONE);

        ImageView ico4;
        ico4= (ImageView) findViewById(R.id.ejer12);
        ico4.setVisibility(View.GONE);

        ImageView ico5;
        ico5= (ImageView) findViewById(R.id.ejer13);
        ico5.setVisibility(View.GONE);

        ImageView ico6;
        ico6= (ImageView) findViewById(R.id.ejer14);
        ico6.setVisibility(View.GONE);

        ImageView ico7;
        ico7= (ImageView) findViewById(R.id.ejer15);
        ico7.setVisibility(View.GONE);
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration1 = "35";
        // 35 seconds, so the initial timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(duration1);

        //region Admob setting
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; otherwise setUpBottomBanner
        // loads it.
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
        //endregion

        //region button setting
        ImageView continuar;
        continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming restarts the animation, clears both flags and builds a new timer from
                // timeRemaining, cancelling any old timer first so two timers never tick together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer in the cronometro region.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int updatedProgressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(updatedProgressValue);
                            timeRemaining = millisUntilFinished;

                        } else { // stop setText when exercise is isPaused or isCanceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }

                };
                countDownTimer.start();
                // Announces the resume by speech when "voz" is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Speaks the pause notice; isPaused is set afterwards, and the timer stops on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                isPaused = true;
            }
        });

        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused makes the running timer cancel itself and
                // keeps onStop from scheduling a resume while the activity closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPausa = getResources().getString(R.string.pausa);
                    String ttsNext = ejercicioName;
                    // The spoken text is the pause string followed by this exercise's own name,
                    // whereas the right arrow and the countdown end speak ejercicioNext.
                    ttsManager.initQueue(ttsPausa + ttsNext);
                }
                // overridePendingTransition(0, 0) suppresses the switch animation, and finish
                // removes this screen from the back stack.
                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPausa = getResources().getString(R.string.pausa);
                    String ttsNext = ejercicioNext;
                    ttsManager.initQueue(ttsPausa + ttsNext);
                }
                // Leads to the same screen as the natural end of the countdown.
                Intent i = new Intent(M7.this, P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the quit dialog and pauses; choosing continue there only dismisses it, so
                // the timer stays paused until the continue button is tapped.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text ACTION_SEND through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });
        //endregion

        //region cronometro

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar empties as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised with this activity before any speech request; all speech goes through
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        // Ticks every 100 ms, so pause and cancel take effect within that interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 34999 ms gives "34", and the last
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress is ms / (duration * 10); with 35 the divisor is 350, so 35000 gives
                    // 100, 17500 gives 50 and 349 gives 0, running the bar from 100 down to 0.
                    int updatedProgressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(updatedProgressValue);
                    //remember the time remaining while the exercise is running
                    timeRemaining = millisUntilFinished;

                } else { // stop setText when exercise is isPaused or isCanceled
                    // Cancelling here is how a pause takes effect; timeRemaining keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }

        };

        countDownTimer.start();
        //endregion

        //region Admob Intersitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so a fresh interstitial can be ready for the next quit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts right away so an ad may be ready by the time the user quits.
        requestNewInterstitial();
        //endregion

    }

    //endregion

    //region Starting and stopping animation

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, but the countdown restarts only if onStop
        // interrupted a running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also announces the resume when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is auto-resumed; one paused by the user stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //endregion

    //region OnBackPressed
    @Override
    public void onBackPressed() {
        // Back shows the quit confirmation instead of closing the screen directly.
        new M7.DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //endregion

    private void onCountdownFinish() {

        // Empties the bar whatever value the last tick left.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Whistles when "pito" is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ttsPausa = getResources().getString(R.string.pausa);
            String ttsNext = ejercicioNext;
            ttsManager.initQueue(ttsPausa + ttsNext);
        }

        // Moves on to P15 without animation and removes this screen, like the right arrow.
        Intent settings = new Intent(M7.this, P15.class);
        startActivity(settings);
        overridePendingTransition(0, 0);
        M7.this.finish();
    }


    //method to set up the banner ad
    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device; both listener callbacks are empty.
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


    //region Activity resume
    @Override
    public void onResume() {
        super.onResume();
        // The AdView is forwarded the activity's resume, pause and destroy events even when it is
        // hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //endregion

    //region Activity Paused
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
    //endregion

    //region Requesting Interstitial Ads

    /*Requesting interstitial ad*/
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //endregion

    //region dialog parar gym
    private class DialogCerrarRutina {
        /**
         * Quit confirmation built from dialog_cerrar_rutina; setCancelable(true) lets the back key
         * dismiss it like the close button.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() { //cerrar dialogo
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() { //salir
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it with the same
                    // affinity, then C5N3E8 is started as the screen the user lands on.
                    M7.this.finishAffinity();
                    M7.this.startActivity(new Intent(getApplicationContext(), C5N3E8.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        //show interstitial every timer when exercise is stopped
                        mInterstitialAd.show();
                    }
                    // Stops any still-running timer on its next tick while the activity closes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() { //cerrar dialogo y continuar
                public void onClick(View v) {

                    // Only dismisses; the timer stays paused from when the dialog was opened.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion


}
