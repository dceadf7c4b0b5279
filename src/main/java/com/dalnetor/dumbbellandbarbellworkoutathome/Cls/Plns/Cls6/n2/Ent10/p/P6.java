/*
 * Runs a ten-second countdown on a screen showing one exercise's title and looping GIF, then opens
 * the M6 screen when time runs out. A CountDownTimer ticks every 100 ms, updating a seconds label
 * and a 0–100 progress bar and recording the milliseconds left. Pausing only sets flags that make
 * the running timer cancel itself on its next tick; resuming builds a fresh timer from the
 * recorded remainder. onStop and onStart pause and resume a countdown that was running when the
 * screen left view. Whistle and voice cues follow the default preferences, while banner and
 * interstitial ads depend on a subscription flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.Clase6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.DialogInfoClases6Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent10.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Most listeners stop the countdown only by setting isPaused or isCanceled, which every timer
 * callback reads on each tick.
 */
public class P6 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;

    /** Tts Custom utility class*/
    private TTSManager ttsManager = null;

    /**
     * True once the countdown is stopped by a button, a dialog, another screen or onStop; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen through previous, next or exit, so a still-pending timer
     * cancels itself and onStop schedules no resume.
     */
    private boolean isCanceled = false;
    /**
     * Value recorded by the last tick that ran unpaused; the continue button restarts the
     * countdown from here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown but leaves a user's pause in place.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo, ejercicio0Name;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Named preference file for subscription flags, separate from the default preferences that
     * hold the whistle and voice switches.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is private to the app; the application context is used so the preferences do not
     * depend on this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never saved reads as false, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing here clears isPaused, so the countdown stays paused after the info
                // dialog until the continue button is pressed.
                new DialogInfoClases6Nivel2Entreno10(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif="z73.gif";
        ejercicioVideo ="CfPpScpPQVc";

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; if reading
            // fails the view stays without an animation and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {}

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Returning from the detail screen does not resume the countdown: onStop sees
                // isPaused already set and leaves resumeOnStart false.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Setup Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and when false
        // setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" whistle and "voz" voice switches, each read as
        // on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; every tick also divides by it to scale the progress bar.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Turned 180 degrees so the progress is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be ready before the timer starts, since onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);

        // 10 seconds gives 10000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause or cancel takes effect here, on the next tick, so the timer stops at
                // most 100 ms after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds to 0–100 as millis / (10 * 10); e.g. 7350 ms gives 73
                    // while the label shows 7.
                    int cc = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(cc);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish()  {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P6.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }

                progressBar.setProgress(0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so going back from M6 does not return here.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /** Menu items */

        //Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog pauses the countdown and GIF; dismissing it does not resume
                // them.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the info button; it resumes only through the
                // continue button.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume cue before restarting, when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start the countdown again
                final long timeToCountDown = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCountDown, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished /1000));
                            // Divides by the full duration, not by the restarted length, so the
                            // bar carries on from where it stopped; e.g. resuming at 4200 ms shows
                            // 42.
                            int cc = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(cc);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish as the first timer: cues, then M6 replacing this activity and
                    // those below it.
                    public void onFinish()  {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P6.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioVoz = ejercicioName;
                            ttsManager.initQueue(ejercicioVoz);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent( P6.this , M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioVoz);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so a pending tick cancels the timer and onStop schedules no
                // resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicio0Name;
                    ttsManager.initQueue(ejercicioVoz);
                }
                // Goes back to M5, announcing ejercicio0Name; finish closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent intent = new Intent( P6.this , M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown to M6, speaking the same name as onFinish but
                // without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioVoz = ejercicioName;
                    ttsManager.initQueue(ejercicioVoz);
                }
                Intent intent = new Intent( P6.this , M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Instantiate an InterstitialAd object.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new interstitial as soon as one is closed, so a later exit has one ready
                // to show.
                requestNewInterstitial();
            }
        });

        // Starts loading now so an ad can be ready by the time the exit dialog asks for it.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted here, and a countdown paused by onStop resumes; otherwise the
        // countdown stays in whatever state isPaused gives it.
        gifImageView.startAnimation();
        // The flag is cleared first; performClick runs the continue listener, which speaks the
        // resume cue when voice is on and restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left as is; a running one is cancelled
        // directly instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the same close dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                                      .addTestDevice(DEVICE_ID)
                                      .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Setup and load bannerAd instance
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                                      .addTestDevice(DEVICE_ID)
                                      .build();

        // The listener is attached after loadAd, and its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Callback for everything loaded properly.
            }

            @Override
            public void onAdClosed() {
                // Called when the user returns from the banner ad.
            }
        });
    }

    /**
     * Constructing one builds and shows the exit confirmation dialog; no reference is kept, so
     * each call makes a new dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the two dismiss buttons,
            // with the countdown still paused.
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes this activity and those below it with the same affinity, then starts
                    // Clase6Nivel2Entreno10 as the next screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno10.class));
                    // Subscribers do not get the interstitial ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        // show is called even if no ad has finished loading yet.
                        mInterstitialAd.show();
                    }
                    // isPaused is already set by whatever opened the dialog; isCanceled also keeps
                    // onStop from scheduling a resume while the activity finishes.
                    isCanceled = true;
                }
            });

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    } /*end DialogCerrarRutina()*/

    /** BottomBanner Ad Life Cycle Methods
     * Call the right life cycle methods for the banner ads. **/

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's lifecycle on to the banner; the null check covers the field not
        // yet being assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed; the interstitial is not released
        // here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
