/*
 * Runs one timed exercise screen of a class-17 workout. It shows the exercise title and an
 * animated GIF from assets, then counts down 35 seconds on a text view and a reversed progress
 * bar. When the count ends it plays an optional whistle and spoken cue and moves on to P6. Setting
 * isPaused or isCanceled makes the next tick cancel the running timer, and resuming builds a new
 * timer from timeRemaining, the value saved on the last live tick. Side controls jump to P5 or P6,
 * closing goes through a dialog, onStop and onStart pause and auto-resume a running count, and
 * subscription flags in a private preference file decide whether the banner and exit interstitial
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.DialogInfoClases17NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Exercise length in seconds, set once in onCreate; the tick code divides by duration * 10, so
     * it must stay above zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;

    /**
     * Created near the end of onCreate, after the click listeners are registered; listeners only
     * run after onCreate returns, so it is set by the time any of them speaks.
     */
    private TTSManager ttsManager = null;
    /**
     * Default shared preferences holding the "voz" (spoken cues) and "pito" (whistle) switches,
     * both read with true as their default.
     */
    private SharedPreferences sharedPref;

    //pausa contador
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit); like isPaused it makes the next
     * tick cancel the timer, and only the continue control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or cancelled; the continue
     * control starts its fresh timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds whichever timer is current, so the continue control and onStop can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes only a pause the activity
     * made itself, never one the user chose.
     */
    private boolean resumeOnStart = false;

    // Admob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to both ad request builders in this class as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Preference
    public static final String PREF_FILE = "MyPrfDB";

    // Preference object methods
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, so every save is its own edit, committed at once.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a subscription counts as not owned until it
     * has been stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        // commit() writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation does not recreate the activity and rerun onCreate,
        // which would start a new 35 second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Fixed content for this screen: title, description, asset GIF name, a video id passed to
        // the detail screen, and the next exercise's name used in spoken cues.
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = getResources().getString(R.string.z15);

        // The eight images ejer8 to ejer15 in the shared layout are hidden for this screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);

        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_17);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view; if the asset
            // cannot be opened, the exception is caught and the screen runs without animation.
            byte[] bytes  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // gif could not be loaded; the screen works without it
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu, des, gif, video;
        titu = ejercicioName;
        des = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        // DETALLE / INFO
        LinearLayout infoButton = findViewById(R.id.info);
        // Pauses the count, then opens the detail screen with the texts and media names as extras.
        // Because isPaused is already true when onStop runs, the count is not auto-resumed on
        // return; the user must press continue.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // stop gif animation
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;

                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise duration in seconds
        String duracion = "35";
        // "35" parses to 35 seconds, which gives the 35 000 ms countdown built below.
        duration = Integer.parseInt(duracion);

        // INFO //
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the count, then opens the class info dialog.
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) {
                // stop gif animation
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;
                // Dialog info
                new DialogInfoClases17NoEquip(M5.this);
            }
        });

        // ADMOB
        // init mBottomBanner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //we gonna call the function that will control the visibility of mBottomBanner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            /** item owned       */
            mBottomBanner.setVisibility(View.GONE);
            // Reached only when the monthly flag is true, so the banner is already hidden; the
            // biyearly and yearly checks only hide it again, and a false monthly flag alone
            // decides that a banner loads.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                /** item owned   */
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    /** item owned   */
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            /** item not owned    */
            setUpBottomBanner();
        }

        // CONTINUAR //
        ImageView contBut = findViewById(R.id.continuar);
        // Resume path after any pause: restarts the GIF, clears both flags, replaces the timer and
        // speaks a cue when enabled. onStart reuses it through performClick.
        contBut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // start gif animation
                gifImageView.startAnimation();
                // Resume countdown
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the previous timer and builds a fresh one from the last saved
                // timeRemaining. isCanceled is cleared first so this one is not stopped on its
                // first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        // Once paused or cancelled, the timer stops itself on its next tick, at
                        // most 100 ms later, and timeRemaining keeps the last live value.
                        if (!isPaused && !isCanceled) {
                            // Update TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is a percentage of the full duration: with 35 s the divisor
                            // is 350, so 35 000 ms left gives 100 and 17 500 ms gives 50, rounded
                            // down by integer division.
                            progressBar.setProgress(progress);
                            // Store the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If paused or cancelled, cancel the timer
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                // Ticks every 100 ms, so the text and bar update about ten times a second.
                countDownTimer.start();

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_voz = getResources().getString(R.string.sn_weiter);
                    // The resume cue is queued only while the "voz" switch is on, which it is by
                    // default.
                    ttsManager.initQueue(sn_voz);
                }
            }
        });

        // PAUSA //
        ImageView pausaBut = findViewById(R.id.pausa);
        // Only isPaused is set, so the running timer cancels itself on its next tick and
        // timeRemaining stays at its last value for a later resume.
        pausaBut.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // stop gif animation
                gifImageView.stopAnimation();
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_voz);
                }
                // Pause countdown
                isPaused = true;
            }
        });

        // ESQUINAS //
        // PREVIOUS //
        ImageView left = findViewById(R.id.left);
        // Sets both flags so the current timer stops on its next tick, speaks the pausa string
        // followed by this exercise's name, then replaces this screen with P5 without a transition
        // animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Pause countdown
                isPaused = true;
                isCanceled = true;

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String entrada = getResources().getString(R.string.pausa);
                    String artic = ejercicioName;
                    String total = entrada + artic;
                    ttsManager.initQueue(total);
                }

                Intent prevIntent = new Intent(M5.this, P5.class);
                startActivity(prevIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // NEXT //
        ImageView right = findViewById(R.id.right);
        // Same steps as the previous control, but it names the next exercise and goes to P6.
        right.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Pause countdown
                isPaused = true;
                isCanceled = true;

                // TTS //
                if (sharedPref.getBoolean("voz", true)) {
                    String entrada = getResources().getString(R.string.pausa);
                    String artic = ejercicioNext;
                    String total = entrada + artic;
                    ttsManager.initQueue(total);
                }

                Intent nextIntent = new Intent(M5.this, P6.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CERRAR
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the exit dialog, then stops the GIF and pauses; the dialog's buttons decide
        // whether the screen closes.
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) {
                new DialogCerrarRutina(M5.this);
                // stop gif animation
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;
            }
        });

        // SHARE
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers a fixed text as plain text through the system share chooser.
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) {

                // stop gif animation
                gifImageView.stopAnimation();
                // Pause countdown
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id="
                        +"com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Progressbar and Textview
        progressBar = findViewById(R.id.progressBar);
        //rotate ProgressBar
        progressBar.setRotation(180f);

        // Textview
        textView = findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // The cue engine must be initialised here because the click handlers and onCountdownFinish
        // call initQueue on it.
        ttsManager.init(this);

        // startCountdownTimer
        long interval = 100;
        // 35 * 1000 = 35 000 ms, multiplied as an int and then widened to long.
        long milliInFuture = (duration) * 1000;
        // First timer, started as the screen opens; its ticks and finish work like those of the
        // timer the continue control builds.
        countDownTimer = new CountDownTimer(milliInFuture, interval) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Store the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // If paused or cancelled, cancel the timer
                    this.cancel();
                }
            }

            public void onFinish() {
                // Runs when the count reaches zero without being cancelled first.
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        
        // Interstitial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //load a new interstitial ad each time current ad is closed
        mInterstitialAd.isLoaded();
        // A new ad is loaded after every close so a later exit can show one again; the call at the
        // end of onCreate loads the first.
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
        // Restarts the GIF whenever the screen becomes visible, even while the count is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue press so the resume takes the same path, including the spoken
            // cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here, and it is cancelled at once rather than on the next
        // tick; a count that is already paused or cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close control, it opens the exit dialog and
        // pauses.
        new M5.DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        // Pause countdown
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer: zeroes the bar, whistles if "pito" is on, speaks the
     * next exercise's name if "voz" is on, then opens P6 and finishes this screen.
     */
    private void onCountdownFinish() {
        //match progressbar
        progressBar.setProgress(0);

        //Start whistle sound
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS
        if (sharedPref.getBoolean("voz", true)) {
            String entrada = getResources().getString(R.string.pausa);
            String artic = ejercicioNext;
            String total = entrada + artic;
            ttsManager.initQueue(total);
        }

        // Go to the next screen
        startActivity(new Intent(this, P6.class));
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        /* Locate the Banner Ad in activity_clase_ejercicio.xml */
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only when the monthly flag is false; the request marks the test device.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events!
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

        // Lifecycle calls are passed on to the banner, which was set in onCreate even when it is
        // hidden.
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

    // Load a new interstitial ad
    private void requestNewInterstitial() {
        // Called once at startup and again after each interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // DIALOG CERRAR
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; the caller keeps no reference, and
         * the buttons below act on the outer activity.
         */
        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key also dismisses it and leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar=dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);

            // The close icon, like Continue below, only dismisses; the count stays paused until
            // the screen's continue control is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View view) {
                    // Intent to Programa
                    Intent mainIntent = new Intent(getApplicationContext(), Cl17Act.class);
                    startActivity(mainIntent);

                    //Show interstitial ads
                    //before closing by checking the subcription
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        /** item not owned */
                        mInterstitialAd.show();
                    } else {
                        /** item owned */
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                /** item owned */
                            }
                        }
                    }

                    //Stop Timer
                    isCanceled = true;

                    // isCanceled is set before finish, so a tick still scheduled cancels the timer
                    // instead of updating the views.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
