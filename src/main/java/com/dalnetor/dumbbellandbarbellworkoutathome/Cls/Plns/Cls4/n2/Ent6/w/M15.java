/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and a looping
 * GIF, counts down 40 seconds with a progress bar, and speaks or whistles cues according to two
 * user settings. Pausing is cooperative: the pause, info, share, close and back actions set
 * isPaused, and the timer's next tick cancels itself, leaving timeRemaining as the point to resume
 * from. The continue button then builds a fresh timer from that stored value. Subscription flags
 * kept in a separate preference file decide whether the bottom banner loads and whether an
 * interstitial is shown when the user quits the routine. The left arrow goes back to the previous
 * screen in the sequence, and the right arrow is hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * One exercise step in the routine, using the shared activity_clase_ejercicio layout. Its exercise
 * data is fixed in onCreate rather than read from the Intent.
 */
public class M15 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches,
     * both of which default to true when unset.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Length of the exercise in seconds. It is also the divisor that turns milliseconds left into
     * a progress value, so both timers depend on it.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Read by every onTick; once either flag is true, the running timer cancels itself on its next
     * 100 ms tick instead of stopping at the moment of the click.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    // Variable to store remaining time
    private long timeRemaining = 0;
    /**
     * Holds the currently scheduled timer, so continuing can cancel it before replacing it and
     * onDestroy can stop it.
     */
    private CountDownTimer countDownTimer;

    // Test device registered for ad requests
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Name of the private preference file (mode 0) that stores subscription flags, kept apart from
     * the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //for save subscribe item value to preference
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * An unset key reads as false, so a user with no stored flag is treated as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and timer are built for portrait only. Locking the orientation also avoids a
        // rotation recreating the activity and starting a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView iconInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        iconInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the animation and, on the next tick, the
                // countdown. Only the continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes for GifImageView. If the asset cannot be
        // opened, the exception is swallowed and the view stays empty with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture the exercise data it passes as
        // extras to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new LinearLayout.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 40 s. It is parsed from a string and feeds both the countdown length
        // (40 × 1000 = 40000 ms) and the progress divisor (40 × 10 = 400).
        final String val = "40";
        duration = Integer.parseInt(val);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. When it is true, the banner is hidden and the
        // nested biyearly and yearly checks only set the same GONE state again. When it is false,
        // the banner is loaded whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining, the last value an unpaused tick stored (0 before the
                // first tick). Both flags are cleared first, because a new timer's first tick
                // would otherwise cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                // Cancels any timer still scheduled so that two timers never write to the same
                // text and bar. A timer whose flags were cleared before its next tick would
                // otherwise keep running alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Adjust the progress bar's progress
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining milliseconds to 0–100. For example, 20000 / (40
                            // × 10) = 50, and the full 40000 gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the timer if paused
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the continue cue only while the "voz" setting is on, which is the
                // default.
                if(sharedPref.getBoolean("voz",true)) {
                    String cuenta = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cuenta);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag, so the running timer still fires once more and
                // then cancels itself without updating the display.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String cuenta = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(cuenta);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops on its next tick even after this activity
                // has finished.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String cuenta = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(cuenta + ejercicio);
                }
                // Goes back to the preceding exercise screen with no transition animation.
                // finish() takes this screen off the back stack.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Hidden because there is no following exercise to move to from this screen.
        right.setVisibility(View.GONE);

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Creating a DialogCerrarRutina shows it immediately. The timer is paused
                // alongside it.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new ImageView.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before any timer starts or any button can be tapped, which the voice cues in the
        // click handlers and onCountdownFinish rely on.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Here 40 × 1000 = 40000 ms, ticking every 100 ms. The text shows whole seconds, so 39950
        // ms displays as 39.
        final long dura = duration * 1000;
        // Start the countdown timer
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(dura, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Adjust the progress bar's progress
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stop the timer if paused
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string
                .interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads the next interstitial as soon as one is closed, so a later quit can show a fresh
        // ad.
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
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never closes the screen directly. It pauses the exercise and
     * asks for confirmation through the dialog.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);
        // Show a message to the user
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle and the spoken end cue are each gated by their own setting, and both default
        // to on.
        if(sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
        if(sharedPref.getBoolean("voz",true)) {
            String cuenta = getResources().getString(R.string.end);
            ttsManager.initQueue(cuenta);
        }
    }

    //sets up and loads the bottom banner ad
    private void setUpBottomBanner() {
        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Confirmation dialog for leaving the routine. Only the quit button changes the exercise
     * state. Closing the dialog or continuing leaves isPaused true, so the timer stays stopped
     * until the continue icon is tapped.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Can be dismissed by tapping outside or pressing back, with the same effect as the
            // close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView bClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities and opens the routine overview screen in their
                    // place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E6.class));
                    // Only the monthly flag matters here: an interstitial is shown only when it is
                    // false. The nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown on its next tick, since the activity may still receive
                    // ticks while it is being torn down.
                    isCanceled = true;
                }
            });

            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not restart the timer or the animation. The user resumes
                    // with the continue icon.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }


}
