/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF from
 * assets and a 20-second countdown with a reversed progress bar, and when the countdown ends it
 * plays an optional whistle and spoken cue, then replaces itself with P6. The pause, continue,
 * previous and next controls share the isPaused and isCanceled flags and the timeRemaining field:
 * a running timer checks the flags on each tick and cancels itself, and continue builds a fresh
 * timer from the saved remaining time. onStop and onStart use resumeOnStart to pause and resume a
 * running countdown while the screen is hidden. Subscription flags from a private preference file
 * decide whether ads are shown, and the voice and whistle toggles come from the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.Clase6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.DialogInfoClases6Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds, set to 20 in onCreate; it gives the initial timer length
     * (duration * 1000 ms) and the divisor for progress.
     */
    private int duration;
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences, read for the "voz" and "pito" toggles, each treated as true when
     * unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * The running timer reads this on its next tick and cancels itself, while the time left stays
     * in timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or exit; continue clears it along with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, updated every 100 ms while running; it stays 0 until the
     * first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // Returns false for any key never saved.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously and returns only after the write is done.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown from 20.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer cancels on its next tick; nothing resumes it when the info dialog
                // closes, so the user must press continue.
                gifImageView.stopAnimation(); isPaused = true;
                DialogInfoClases6Nivel2Entreno4 dialogInfo = new DialogInfoClases6Nivel2Entreno4(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        // Name of the following exercise, spoken when moving on to P6.
        ejercicioNext = getResources().getString(R.string.z49);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream;
        try {
            // The whole GIF asset is read into memory before it is handed to the view; if opening
            // fails, the view gets no bytes and no animation starts.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Snapshots of the field values taken when onCreate runs, captured by the detail-screen
        // listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                // Passes the title, description, GIF asset name and video id under the keys
                // "titulo", "desc", "gif" and "video"; the countdown is left paused.
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");

        // Banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // subscription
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The earlier timer may still be alive if continue is pressed before its next tick
                // saw the pause; cancelling it keeps two timers from both updating the view and
                // both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the time saved at the last tick. For example, if the countdown was
                // paused at 12,340 ms, the new timer counts from 12,340 ms. If continue is pressed
                // before the initial timer's first tick, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel are checked here, not applied by the buttons, so they
                        // take effect on the next tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else{
                            // Integer division truncates, so 12,340 ms shows as 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20,000 ms gives 100, 10,000
                            // ms gives 50 and 199 ms gives 0.
                            int i2 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i2);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voice
                Boolean voz = sharedPref.getBoolean("voz", true);
                // The spoken cue plays only when "voz" is true or unset.
                if(voz) {
                    String go = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(go);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled directly: setting isPaused makes its next tick cancel
                // it, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();

                // voice
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and does not go
                // on to onCountdownFinish after this screen closes.
                isPaused = true; isCanceled = true;
                // voice
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    // Speaks the R.string.pausa text followed by this exercise's own name, while
                    // the right button speaks ejercicioNext instead.
                    String pausa = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero transitions make the screen switch instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from the new screen
                // does not return here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; isCanceled = true;
                // voice
                Boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String pausa = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. Pausing afterwards cancels the
                // timer on its next tick whatever the user picks, so choosing continue in the
                // dialog leaves the countdown paused.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation(); isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the decreasing progress drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // Must exist before any button handler or onCountdownFinish calls initQueue; those run
        // only after onCreate returns, so creating it here is enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The initial timer runs 20 × 1000 = 20,000 ms with a 100 ms tick; its body matches the
        // one built by continue, and both end in onCountdownFinish.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i2);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Loads the first interstitial at start, because the exit dialog may show it.
        requestNewInterstitial();
    }


    /**
     * Restarts the GIF whenever the activity becomes visible, even if the countdown is paused.
     */
    @Override protected void onStart() { super.onStart();gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the same timer rebuild, flag reset
            // and voice cue run.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() { super.onStop();
        // Only a running countdown is handled here; cancelling at once stops ticks while the
        // screen is hidden, and timeRemaining keeps the last tick's value for the resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); }

    /**
     * Replaces the default back action: the activity is not finished, the exit dialog opens and
     * the countdown pauses.
     */
    public void onBackPressed() { new DialogCerrarRutina(this);
        gifImageView.stopAnimation(); isPaused = true; }

    /**
     * Builds and shows the exit confirmation in its constructor, so callers only create an
     * instance; it uses the enclosing activity's flags, preferences and interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, like the close and continue
            // buttons, and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dialog.dismiss(); }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens Clase6Nivel2Entreno4 and then finishes this screen; the interstitial
                    // is shown only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno4.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else{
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


    /**
     * Runs when a timer reaches zero. It clears the bar, plays the whistle if "pito" is true or
     * unset and announces the next exercise if "voz" allows, then opens P6 without animation and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        Boolean pito = sharedPref.getBoolean("pito", true);
        if(pito) { SoundPool.playWhistle(getApplicationContext());
        }
        // voice
        Boolean voz = sharedPref.getBoolean("voz", true);
        if(voz) { String pausa = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(pausa);
        }
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly flag is false; the request registers DEVICE_ID through
     * addTestDevice, so that device receives test ads.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // testDevice - gets banner ads mode for testing.
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner view is found in onCreate even when it is hidden for subscribers, so resume,
        // pause and destroy also run for a hidden banner.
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
     * Identifier passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // request a new interstitial
    private void requestNewInterstitial() {
        // Builds a fresh request on each call; it runs once at start and again after each
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
