/*
 * Runs a one-minute countdown before the next workout step, showing an exercise title and looping
 * GIF. When the count reaches zero it can whistle and speak the exercise name, then opens
 * MainActivity6 and closes the activities beneath it with finishAffinity. Stopping and resuming
 * hinge on the shared isPaused and isCanceled flags: handlers only set them, and the continue
 * button builds a fresh timer from timeRemaining. onStop and onStart reuse that same path to
 * suspend and resume the count while the screen is hidden. Ads are requested only when the stored
 * monthly subscription flag is false, and the exit dialog returns to Clase12ActivityEntreno14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Shares its pause and timing fields between click handlers, lifecycle callbacks and the timer
 * callbacks, so each of them must keep the flags consistent.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the count and by onStop; only the continue handler clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for good (arrows, exit dialog) so that onStop does not arm an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran uncancelled, and the starting point of any
     * restarted timer; it stays 0 until the first tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, so onStart resumes that count
     * exactly once.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Exercise texts and asset names fixed in onCreate, then passed to the detail screen and to
     * speech.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so an unknown item counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string here; the left arrow speaks the first, while the
        // finish and the right arrow speak the second.
        ejercicio0Name = getResources().getString(R.string.barra_m2_12);
        ejercicioName = getResources().getString(R.string.barra_m2_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_12);
        ejercicioGif = "barra_m2_12.gif";
        ejercicioVideo = "o9Fhu6_0WL0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; an IOException is swallowed so the rest of
            // setup still runs, and the view is simply left without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView as6= findViewById(R.id.ejer6);
        as6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque shape, marking the sixth step in red.
        as6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView currentIcon = findViewById(R.id.image);
        currentIcon.setImageResource(R.drawable.clases_b_09);

        // pasa el valor
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Opening the detail screen pauses the count first so it cannot run out while the user
        // reads; afterwards only the continue button restarts it.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_6.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);

                startActivity(myIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: when false the banner is requested, and when
        // true it is hidden.
        boolean subscribedItem = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (subscribedItem) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedItem2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (subscribedItem2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedItem3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (subscribedItem3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            this.setUpBottomBanner();
        }

        TextView textInfo = (TextView) findViewById(R.id.textPausa);
        textInfo.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, each read with a default of
        // true, so the sounds play unless they have been turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds, also used as the divisor that scales the remaining time to
        // the 0..100 range of the bar.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Every spoken message below goes through this single instance's initQueue.
        ttsManager.init(this);

        // 60 s becomes 60000 ms; the L suffix makes the product a long.
        long durationInMilli = duration*1000L;

        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is what shows it; the pause beforehand keeps the
                // countdown from finishing behind it.
                DialogInfoClase9Entreno6 mDialog = new DialogInfoClase9Entreno6(Pause_6.this);
            }
        });

        countDownTimer = new CountDownTimer(durationInMilli, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button only sets a flag; this timer cancels itself on the next tick, up
                // to 100 ms later, and a cancelled timer never reaches onFinish.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Some calculation because the progress bar takes value
                    //from 0 to 100 and our duration is much more
                    textView.setText("" + millisUntilFinished/1000);
                    // Divides by duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and
                    // 599 ms gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Stored only on live ticks, so a resumed count starts again from the last
                    // value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // "pito" gates the whistle and "voz" gates announcing the upcoming exercise.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = ejercicioName;
                    ttsManager.initQueue(messageToSpeak);
                }

                // Empties the bar before leaving, since the last tick may have left it above zero.
                progressBar.setProgress(0);

                Intent mIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back cannot return to this pause or to earlier steps.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own buttons decide whether to leave; meanwhile the count is paused
                // so it cannot expire while the dialog is open.
                DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_6.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartr = (ImageView) findViewById(R.id.buttonShare);
        compartr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the count as well; the chooser lists the apps that accept plain
                // text.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();

                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView runningPlay = (ImageView) findViewById(R.id.continuar);
        runningPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also reaches this handler through performClick, so an automatic resume
                // speaks this message too.
                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(messageToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer directly, because with both flags now false it would keep
                // ticking beside the new one and both would reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining while progress still divides by duration*10, so the
                // bar keeps its place: resuming at 30000 ms shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Some calculation because the progress bar takes value
                            //from 0 to 100 and our duration is much more
                            textView.setText("" + millisUntilFinished/1000);
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finishing steps as the first timer: optional whistle and speech,
                        // then MainActivity6 and finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String messageToSpeak = ejercicioName;
                            ttsManager.initQueue(messageToSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent mIntent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(mIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView runningStop = (ImageView) findViewById(R.id.pausa);
        runningStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops itself on its next tick, and timeRemaining keeps the
                // value the continue button will resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(messageToSpeak);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused makes the running timer cancel itself; isCanceled keeps onStop from
                // scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = ejercicio0Name;
                    ttsManager.initQueue(messageToSpeak);
                }

                // Returns to the previous step; plain finish() leaves the earlier activities in
                // the task, unlike the timer's finishAffinity.
                Intent mIntent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause and opens the next step at once, speaking the same
                // name the timer would.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String messageToSpeak = ejercicioName;
                    ttsManager.initQueue(messageToSpeak);
                }

                Intent mIntent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(mIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // init AdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new ad after each close keeps one ready for the next time the exit dialog
        // shows it.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };

        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        // Only a count interrupted by onStop is resumed; a count the user paused stays paused
        // until the continue button is pressed.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A count that is already paused or cancelled is left alone, so coming back to the screen
        // does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; like the close button, it pauses the count and opens the
        // exit dialog.
        DialogCerrarRutina mDialog = new DialogCerrarRutina(Pause_6.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the exit dialog; the button listeners capture the
     * dialog, so no reference is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog just as the close icon does, leaving
            // the count paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continue_bar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview before this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from arming a resume while this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continue_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the count stays paused until the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Registers DEVICE_ID as a test device on each request; called once from onCreate and again
     * after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reached only when the monthly flag is false; the listener overrides take no action.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomRequest);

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

        // Resumes the banner along with the activity so its ad work runs only while the screen is
        // in front.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
