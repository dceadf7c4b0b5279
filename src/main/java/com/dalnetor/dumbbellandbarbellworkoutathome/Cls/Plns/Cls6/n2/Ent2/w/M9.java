/*
 * Runs one timed exercise screen: it plays the exercise GIF from the app assets and counts down 40
 * seconds, updating a circular progress bar and a seconds label every 100 ms. When the countdown
 * ends, or the right button is pressed, it opens P15; the left button opens P9. The flags isPaused
 * and isCanceled are shared by every button handler and both timer callbacks: setting either makes
 * the running timer cancel itself on its next tick, and timeRemaining keeps the last ticked value
 * so Continue can restart from there. Spoken cues depend on the "voz" preference and the whistle
 * on "pito", while banner and interstitial ads depend on the subscription flags stored in a
 * separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.Clase6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.DialogInfoClases6Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by every control that interrupts the exercise; a running timer checks it on each tick
     * and cancels itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right or exit) so any timer still ticking stops instead
     * of updating views.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while not paused; Continue builds a fresh
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes it; a
     * countdown the user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also used as the divisor base when mapping remaining time to
     * progress.
     */
    private int duration;

    /**
     * The default preferences hold the "voz" and "pito" switches, unlike the subscription flags,
     * which live in the separate PREF_FILE file.
     */
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag has never been saved, so a user with no stored purchase is
     * treated as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean newValue) {
        getPreferenceEditObject().putBoolean(subscribeItem, newValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView botonInfo = findViewById(R.id.buttonInfoClases);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and pausing first keeps the countdown from running out while
                // the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno2(M9.this);
            }
        });

        // The exercise content comes from fixed resources and an asset name; the same values are
        // later passed to the detail screen.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";

        // Name of the following exercise, spoken when the countdown finishes or the user skips
        // ahead.
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView btImage = findViewById(R.id.image);
        btImage.setImageResource(R.drawable.clases_06);

        TextView nombreEjercicio = findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be opened the countdown still runs with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;

        // Only the equipment slot this exercise uses gets an icon; slots 11 to 15 are hidden
        // below.
        ImageView botonEquipamiento9 = findViewById(R.id.ejer9);
        botonEquipamiento9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botonInfoEjercicio = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it stays paused on return because
        // isPaused is set here, not by onStop.
        botonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView botonEquipamiento11 = findViewById(R.id.ejer11);
        botonEquipamiento11.setVisibility(View.GONE);

        ImageView botonEquipamiento12 = findViewById(R.id.ejer12);
        botonEquipamiento12.setVisibility(View.GONE);

        ImageView botonEquipamiento13 = findViewById(R.id.ejer13);
        botonEquipamiento13.setVisibility(View.GONE);

        ImageView botonEquipamiento14 = findViewById(R.id.ejer14);
        botonEquipamiento14.setVisibility(View.GONE);

        ImageView botonEquipamiento15 = findViewById(R.id.ejer15);
        botonEquipamiento15.setVisibility(View.GONE);

        // ttsManager is assigned further down, but that still happens before any of these click
        // handlers can fire, because clicks are only delivered after onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 40, giving a 40000 ms countdown below.
        String durationS = "40";
        duration = Integer.parseInt(durationS);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthlyId flag is true; otherwise it is loaded and shown.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView botonContinuarcid = findViewById(R.id.continuar);
        botonContinuarcid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value; for example, pausing at 23456 ms resumes a
                // fresh 23456 ms countdown.
                long milliseconds = timeRemaining;
                // The old timer is cancelled first so two timers cannot tick at once and both
                // write timeRemaining and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same mapping as the first timer: 23456 / 400 gives a progress of 58.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on by default when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)){
                    String preStrng = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(preStrng);
                }
            }
        });

        ImageView botonPausacid = findViewById(R.id.pausa);
        botonPausacid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer itself stops on its next tick, leaving
                // timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                String preStrng;
                if (sharedPref.getBoolean("voz", true)){
                    preStrng = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(preStrng);
                }
                isPaused = true;

            }
        });

        ImageView botonReverse = findViewById(R.id.left);
        botonReverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer cancels itself instead of ticking
                // on a finished activity.
                isPaused = true;
                isCanceled = true;
                String preStrng;
                if (sharedPref.getBoolean("voz", true)){
                    preStrng = getResources().getString(R.string.pausa);
                    String mainString = ejercicioName;
                    // The prefix and the exercise name are joined with no separator, so any
                    // spacing must come from the resource string.
                    ttsManager.initQueue(preStrng + mainString);
                }
                // overridePendingTransition(0, 0) and finish make the switch to the previous step
                // appear instant and drop this screen from the back stack.
                Intent i = new Intent(M9.this,P9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView botonSkip = findViewById(R.id.right);
        botonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping follows the same path as a finished countdown, but with no whistle and
                // no progress reset.
                isPaused = true;
                isCanceled = true;
                String preStrng;
                if (sharedPref.getBoolean("voz", true)){
                    preStrng = getResources().getString(R.string.pausa);
                    String mainString = ejercicioNext;
                    ttsManager.initQueue(preStrng + mainString);
                }
                Intent i = new Intent(M9.this,P15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView botonCerrar = findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the countdown is paused behind
                // it.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonCompartirWorkout = findViewById(R.id.buttonShare);
        botonCompartirWorkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so the user must press Continue on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //This code is for circular progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the circular bar by 180 degrees changes where its arc starts and which way it
        // drains.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // TTSManager is created before the first timer starts, so onCountdownFinish can always use
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //This code is for countdown timer
        final long milliseconds = duration * 1000;
        // The first countdown starts as soon as the screen is created, covering the full 40000 ms
        // with ticks every 100 ms.
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick stops this timer; timeRemaining keeps the previous
                // tick's value for Continue.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so at 39999 ms the label reads 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40000 ms maps to 100, 20000 ms to 50 and values
                    // under 400 ms to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Prepare an Interstitial Ad Listener
        mInterstitialAd.isLoaded();
        // After an interstitial closes a new one is requested, so another ad can load before the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Initiate a generic request to load it with an ad
        requestNewInterstitial();


    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Resumes by simulating a Continue click, which also restarts the GIF and speaks the
        // resume cue when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is running is parked; a pause the user chose is kept as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building this object shows the exit dialog at once; no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // the routine's overview screen is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno2.class));

                    // The interstitial is shown only when the monthlyId flag is false; subscribers
                    // skip it.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so no tick after leaving touches the views
                    // and onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the dialog does not restart the countdown; isPaused stays true
                    // until Continue is pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Ticks arrive every 100 ms, so the last one may leave a small value on the bar; this sets
        // it to empty.
        progressBar.setProgress(0);
        // The whistle plays by default when "pito" has never been set.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        String preStrng;
        if (sharedPref.getBoolean("voz", true)){
            preStrng = getResources().getString(R.string.pausa);
            String mainString = ejercicioNext;
            ttsManager.initQueue(preStrng + mainString);
        }

        // The next exercise opens without a transition, and finish removes this screen so Back
        // does not return to a finished countdown.
        Intent i = new Intent(M9.this,P15.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only for users without the monthlyId flag; the listed test device receives test ads
     * instead of live ones.
     */
    private void setUpBottomBanner() {

        // Create an ad request; the listed test device gets test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M9.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner view's pause, resume and destroy are tied to the activity's lifecycle, as the
        // ads library expects.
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
     * Used at startup and after each interstitial closes, so one is loading whenever the exit
     * dialog may need it.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M9.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
