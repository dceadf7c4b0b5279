/*
 * Runs one timed exercise screen: it loads a GIF from assets and counts down fifty seconds with a
 * text readout and a progress bar. When the count ends it plays a whistle, speaks the next
 * exercise name and moves on to P8. A custom CountDownTimer drives the count, and the isPaused and
 * isCanceled flags are shared by every button, the lifecycle hooks and the timer, which cancels
 * itself on any tick that sees either flag set. timeRemaining keeps the last ticked value so the
 * resume button can start a fresh timer from there. Ads depend on a purchase flag in a private
 * preferences file, while speech and whistle cues follow the "voz" and "pito" flags in the default
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.Cl3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.DialogInfoClases3NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls3.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity whose state lives in fields read by the anonymous listeners and timers
 * created in onCreate.
 */
public class M7 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by pause, info, share, close and back; the running timer checks it on each tick and
     * cancels itself, so the display freezes at the last shown second.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or the exit dialog so a pending tick does not update views;
     * only the resume button clears it.
     */
    private boolean isCanceled =  false;
    /**
     * Milliseconds left as of the last running tick; resume restarts from this value, and it stays
     * 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running count, so onStart can restart it through the
     * resume button.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    //SharedPrefs
    public static final String PREF_FILE = "MyPrfDB";
    //Ads test device
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the private mode; both helpers open the same named file, separate from the default
     * preferences that hold the voice and whistle flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return (getApplicationContext().getSharedPreferences(PREF_FILE, 0)).edit();
    }

    /**
     * A key that was never stored reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data is fixed here; ejercicioNext is the name announced when moving forward or
        // when the count finishes.
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";
        ejercicioNext = getResources().getString(R.string.z54);

        ImageView imageV = findViewById(R.id.image);
        imageV.setImageResource(R.drawable.clases_03);

        final TextView entrenoName = findViewById(R.id.titulo);
        entrenoName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes a byte array; if the
        // asset cannot be opened the view is left without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoButton = findViewById(R.id.info);
        // Pauses before opening the detail screen; because isPaused is already true when onStop
        // runs, the count stays paused on return until resume is pressed.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; with 50 the timer runs 50000 ms and the progress divisor is
        // 500.
        duration = Integer.parseInt("50");

        //info
        ImageView infoButton1 = findViewById(R.id.buttonInfoClases);
        infoButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases3NoEquip(M7.this);
            }
        });

        //banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends on the monthlyId flag: true hides the banner, false
        // loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else{
            setUpBottomBanner();
        }

        ImageView resumeButton = findViewById(R.id.continuar);
        // Resumes from timeRemaining: any old timer is cancelled first so two timers never tick
        // together, then a new one built like the first starts; onStart also triggers this through
        // performClick.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long t = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {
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
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the voz preference has never been set.
                if(sharedPref.getBoolean("voz", true) == true) {
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        ImageView stopButton = findViewById(R.id.pausa);
        // Pause only sets the flag; the timer cancels itself on its next tick, so timeRemaining
        // keeps the last value shown.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true) == true) {
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
                isPaused = true;
            }
        });

        ImageView stopBackButton = findViewById(R.id.left);
        // Sets both flags before leaving so a tick arriving before finish does not touch views;
        // the speech repeats the current exercise's name since this opens P7.
        stopBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                    String phrase = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    String cadena = phrase + ejer;
                    ttsManager.initQueue(cadena);
                }

                Intent i = new Intent(M7.this, P7.class);
                startActivity(i);
                // Zero animation resources make the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView stopForwardButton = findViewById(R.id.right);
        // Same as the left arrow but announces ejercicioNext and opens P8, the same screen a
        // finished count leads to.
        stopForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true) == true) {
                    String phrase = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    String cadena = phrase + ejer;
                    ttsManager.initQueue(cadena);
                }

                Intent i = new Intent(M7.this, P8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses; if the dialog is dismissed the count stays paused
        // until resume is pressed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        // Pauses and sends the store link as plain text through the system chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent2, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, because the button handlers and onCountdownFinish
        // use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000; // seconds to milliseconds

        // Ticks every 100 ms; the displayed second is the whole-second floor, so 49999 ms shows
        // 49.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 25000 ms left with duration 50 gives 25000 / 500 = 50, half of the
                    // 100 the bar starts from.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //intersititial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After an interstitial closes another is requested, so a later exit has one loading.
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
        // Restarts the GIF each time the activity becomes visible; resumeOnStart is cleared before
        // the click so the resume logic runs once per interruption.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted; a count the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from every timer's onFinish; whistles if pito is on, announces the next exercise if
     * voz is on, and replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true) == true) {
            String phrase = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            String cadena = phrase + ejer;
            ttsManager.initQueue(cadena);
        }

        Intent i = new Intent(this, P8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // Builder marks the listed test device so it receives test ads rather than live ones.
        AdRequest.Builder adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        mBottomBanner.loadAd(adRequest.build());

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
     * Exit confirmation built and shown entirely in its constructor, so creating an instance is
     * all a caller does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it like the close icon and continue
            // button, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exitB = dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = dialog.findViewById(R.id.buttonSalir);
            Button continueButton = dialog.findViewById(R.id.buttonContinuar);

            exitB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to Cl3Act, shows the interstitial only when the monthlyId flag
                    // is false, marks the count cancelled and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Cl3Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                                //empty
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    // Stops any pending tick from touching views while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*Ad request*/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        // Passes the activity's resume on to the banner view.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner view along with the activity.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner view when the activity is destroyed.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
