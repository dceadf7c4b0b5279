/*
 * Runs one timed exercise screen. It shows the exercise title, plays a GIF from the app assets and
 * counts 35 seconds down on a text view and a progress bar, with optional spoken cues and a
 * whistle at the end. The buttons and the timer's tick callback share three fields: isPaused,
 * isCanceled and timeRemaining. Buttons set the flags, and a tick that sees either flag cancels
 * its own timer. Continue then builds a new timer from the last saved remaining time. The banner
 * ad loads only when the monthly subscription flag is false. The interstitial ad is always
 * requested but shown on exit only in that same case.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Rotated 180 degrees in onCreate, and set on every running tick from the remaining
     * milliseconds.
     */
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is multiplied by 1000 for the countdown length and by 10 for
     * the progress divisor.
     */
    private int duration;
    private TextView textView;
    /**
     * Name, description, GIF asset name and video id are sent as extras to DetailActCls when the
     * info area is tapped.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches, which
     * both default to true. Subscription flags are kept apart in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription booleans, opened with mode 0.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or covers the timer. The next tick then cancels the running
     * countdown.
     */
    private boolean isPaused =false;
    /**
     * Set only when the user leaves through the back arrow or the exit dialog, so the countdown is
     * not resumed.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick while running. Continue restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before returning.
        editor.putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the screen to portrait so the layout and running timer are not rebuilt by
        // rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView button = findViewById(R.id.buttonInfoClases);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and marks the timer paused, so it stops
                // at its next tick.
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases5Nivel1Entreno15(M15.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        // The video id is passed unchanged to DetailActCls.
        ejercicioVideo = "8XToAM3I8YE";
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);


        ImageView nivelImageView = findViewById(R.id.image);
        nivelImageView.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the screen continues without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture the exercise strings.
        final String titulo1 = ejercicioName;
        final String titulo2 = ejercicioDesc;
        final String titulo3 = ejercicioGif;
        final String titulo4 = ejercicioVideo;
        final LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing here keeps the countdown from running while the detail screen covers
                // this one.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", titulo2);
                intent.putExtra("gif", titulo3);
                intent.putExtra("video", titulo4);
                startActivity(intent);

            }
        });

        ImageView imageView = findViewById(R.id.ejer15);
        imageView.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of 35 seconds for this exercise.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden and the nested checks only hide it
        // again. Only when that flag is false is a banner requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }


        } else{

            setUpBottomBanner();

        }


        final ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels the earlier timer and builds a new one from the last saved remaining
                // time. timeRemaining stays 0 until a tick has run while not paused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with 100 ms ticks. For example, a pause
                // at 20400 ms restarts a 20400 ms countdown showing 20 seconds.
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

                // Speaks the resume cue unless the "voz" preference was switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    final Resources r = getResources();
                    final String text = r.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing does not cancel the timer directly. The next tick sees isPaused and
                // cancels itself, leaving timeRemaining at its last running value.
                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    final Resources r = getResources();
                    final String text = r.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        final ImageView buttonRegresar = findViewById(R.id.left);
        buttonRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the countdown stops for good before switching to P15.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final Resources r = getResources();
                    final String text = r.getString(R.string.pausa);
                    String ej = ejercicioName;
                    // Speaks the pause text followed by the exercise name.
                    ttsManager.initQueue(text+ej);
                }
                Intent cancel = new Intent(M15.this, P15.class);
                startActivity(cancel);

                // Passing 0 and 0 disables the window transition animation when switching to P15.
                M15.this.overridePendingTransition(0,0);
                finish();

            }
        });

        final ImageView buttonSiguiente= findViewById(R.id.right);
        // This exercise has no next step, so the forward arrow is hidden.
        buttonSiguiente.setVisibility(View.GONE);

        final ImageView buttonClose = findViewById(R.id.buttonClose);


        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the instance is not kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused =true;
                // Offers the store listing text through the system share chooser. The timer is
                // paused while the chooser is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned by 180 degrees, so it appears to drain in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are set. Every use of ttsManager happens later, in a click
        // handler or at countdown finish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, counted in 100 ms ticks.
        int countdownMillis = duration * 1000;

        countDownTimer = new CountDownTimer(countdownMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Only a running tick updates the display and stores timeRemaining. A paused or
                // canceled tick cancels this timer instead.
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10, which is 350. So 35000 ms gives 100, 17500 ms
                    // gives 50 and 349 ms gives 0. The text shows whole seconds, truncated, so
                    // 34999 ms shows 34.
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


        // Built with the application context and loaded at once. The listener loads a new ad after
        // each one is closed, so one is ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean ready = mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Runs the GIF only while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Called when a countdown reaches zero. It clears the bar, shows the end text and stops the
     * GIF. It plays the whistle if "pito" is on and speaks the end text if "voz" is on.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        textView.setText(R.string.end);

        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final Resources r = getResources();
            final String text = r.getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }

    private void requestNewInterstitial() {

        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner and attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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

    /**
     * Forwards the activity lifecycle to the banner. The banner is only loaded when not
     * subscribed, but the view exists either way.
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
        // Cancels the countdown so no tick or finish callback runs after the views are gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Exit confirmation dialog. Its constructor builds and shows it. Its handlers reach the
     * enclosing activity's fields, preferences and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout draw its own shape. A dialog
            // without a title can still be dismissed by back or an outside touch.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCancel = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens C5N1E15 first, then shows the interstitial only when the monthly flag
                    // is false. The nested checks for the other subscription ids take no action.
                    startActivity(new Intent(getApplicationContext(), C5N1E15.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }

                        }

                    } else{

                        mInterstitialAd.show();

                    }

                    // Stops the running countdown at its next tick, so no finish sound or speech
                    // fires after leaving.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. isPaused stays true, so the countdown resumes only through
            // the screen's continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

}
