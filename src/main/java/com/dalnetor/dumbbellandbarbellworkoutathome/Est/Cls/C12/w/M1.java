/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 25-second countdown, then opens P2 when the countdown ends or the user skips ahead. A
 * CountDownTimer ticking every 100 ms drives the timer text and progress bar. The isPaused and
 * isCanceled flags are shared by every button handler and lifecycle callback, and the running
 * timer cancels itself on its next tick once either is set. timeRemaining lets the continue button
 * rebuild the timer from where it stopped, and onStop/onStart pause and resume a running countdown
 * through resumeOnStart. Spoken cues go through TTSManager when the "voz" preference is on, and
 * ads are loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
        /**
         * Stays null until near the end of onCreate; every handler that speaks runs on a click,
         * after it has been created.
         */
        private TTSManager ttsManager = null;
    /**
     * Either flag set makes the next onTick cancel the timer instead of updating the screen. Only
     * the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It starts at 0 and is the length
     * the continue button gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it but never
     * undoes a pause made by the user.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;


    /**
     * Mode 0 is MODE_PRIVATE. This file holds the subscription flags keyed by product id, separate
     * from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Returns false for a product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value).commit();
    }
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Only hidden in onCreate; this screen uses no other part of them.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks portrait so a rotation never recreates the activity and restarts the countdown
        // from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName =getResources().getString(R.string.est_21);
        ejercicioDesc =getResources().getString(R.string.Desc_est_21);
        // Asset path relative to the assets root, read as raw bytes below and also passed to the
        // detail screen.
        ejercicioGif ="est_21.gif";
        ejercicioVideo ="nUxyg0ewsiE";
        ejercicioNext=getResources().getString(R.string.est_41);


        // The shared layout holds more exercise icons than this exercise needs, so the surplus
        // ones are removed from layout.
        ejer8= findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9= findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10= findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11= findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13= findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14= findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15= findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView imageView= findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_11);

        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try
        {
            // The whole GIF is read into memory before playback. On IOException the view is left
            // without animation and the rest of the screen still works.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e)
        {
        }


        // Final copies for the info click listener, which passes them as extras to DetailActCls.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        ImageView ejer1= findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout lay1=findViewById(R.id.info);
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown but does not finish this activity, so
                // returning here needs the continue button to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, both treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Length of the exercise in seconds. It sets the initial timer length and the progress
        // divisor.
        String duration_value="25";
        duration = Integer.parseInt(duration_value);


        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored true, and the nested checks only
        // repeat the same hide. Otherwise an ad is requested into the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Rebuilt from timeRemaining instead of restarted, so a pause at 12,300 ms resumes
                // at 12,300 ms with the same 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer: with duration 25 the divisor is 250,
                            // so 12,300 ms gives progress 49.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Update the time remaining
                        } else {
                            // A paused timer stops itself on the next tick, at most about 100 ms
                            // after the flag is set. That last tick does not overwrite
                            // timeRemaining.
                            cancel(); // Cancel the countdown timer if paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });


        ImageView pau= findViewById(R.id.pausa);
        pau.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });


        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the helper shows the confirm dialog. isCanceled is also set here,
                // so choosing continue in the dialog only dismisses it, and the countdown restarts
                // only through the on-screen continue button.
                M1.DialogCerrarRutina dialog=new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips to P2 without finishing this activity. The countdown here stops on its
                // next tick because of the flags.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String n=ejercicioNext;
                    ttsManager.initQueue(pausa + n);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView close=findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left button, this leaves isCanceled alone and only pauses.
                M1.DialogCerrarRutina dialog=new M1.DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser. The countdown is paused while the
                // chooser is open.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored and drains from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created only after every listener is registered, but before any of them can be clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer milliseconds: 25 * 1000 = 25,000.
        long milis = (duration * 1000);
        countDownTimer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the full length to 100: 25,000 / 250 = 100 at
                    // the start, 12,500 / 250 = 50 halfway. The text shows whole seconds, so
                    // 24,950 ms displays "24".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Update the time remaining
                } else {
                    cancel(); // Cancel the countdown timer if paused or canceled
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a fresh load, so one is ready again for the next exit
        // from a routine.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial is requested while the exercise runs so it can be shown when the
        // user leaves through the dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped. On the first start resumeOnStart is false, so only
        // the animation is affected.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing the continue button's handler, which rebuilds the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left as it is, so it stays stopped
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the dialog.
        M1.DialogCerrarRutina dialog=new M1.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last onTick fires before zero is reached, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String n=ejercicioNext;
            ttsManager.initQueue(pausa + n);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing here, unlike the skip button, removes this screen from the back stack once the
        // countdown completes.
        finish();
    }

    private void setUpBottomBanner(){
        // Requests an ad into the banner, with DEVICE_ID registered as a test device. The listener
        // callbacks do nothing.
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
        // Passes resume, pause and destroy on to the banner so its ad refreshing follows the
        // activity lifecycle.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {


        // Uses the same test-device request as the banner. It runs at creation and after each
        // interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);


    }

    /**
     * Builds and shows the exit-confirmation dialog in its constructor, so callers only need to
     * create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button  buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens C12Act and shows the interstitial when the monthly flag is not
                    // stored. isCanceled then stops the countdown on its next tick, and finish()
                    // closes this exercise.
                    Intent refresh = new Intent(getApplicationContext(), C12Act.class);
                    startActivity(refresh);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true; // Set the flag to cancel the countdown timer
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog, leaving the countdown paused until the on-screen
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
}
