/*
 * Runs a 60-second countdown screen that previews the next exercise with an animated asset GIF and
 * then opens MainActivity4. The countdown is driven by two shared flags: isPaused and isCanceled.
 * The pause, info, share and close controls set these flags, and the timer cancels itself on its
 * next tick while timeRemaining keeps the last value shown. Resuming, whether from the continue
 * button or from onStart after onStop, builds a new timer from timeRemaining. Subscription flags
 * in the "MyPrfDB" preference file decide whether the banner and interstitial ads appear, while
 * the default preferences hold the whistle ("pito") and voice ("voz") switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose state (flags, remaining time, current timer) is shared by every click listener
 * and lifecycle callback below, so each handler must leave isPaused, isCanceled and timeRemaining
 * consistent for the others.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to every AdRequest built here via addTestDevice.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Name of the private preference file that holds the subscription booleans, kept apart from
     * the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it changes both
     * the timer and the bar.
     */
    private int duration;
    /**
     * Set by every control that should stop the countdown; the running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (close dialog, left, right) so a timer still ticking stops
     * instead of later firing onFinish and launching MainActivity4.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running; the continue button restarts from this value,
     * so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so onStart can resume it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Opens the subscription preference file in private mode (0) on the application context, so
     * the result does not depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any subscription id that was never stored, so a fresh install is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Uses commit, which writes synchronously, so the value is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Creating an instance is what shows the exit confirmation; the constructor builds, wires and
     * displays the dialog, and callers keep no reference to it.
     */
    private class DialogCerrarRutina{
        /**
         * The dialog is cancelable and has no title bar, and its transparent window background
         * lets the custom layout's own shape show. Both the close icon and the continue button
         * only dismiss it, leaving the countdown paused until the user presses continue on the
         * screen.
         */
        private DialogCerrarRutina(Context cxt) {
            final Dialog dialog = new Dialog(cxt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine opens the class screen first, then possibly an interstitial,
            // then finishes this activity.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intentSetReminders = new Intent(getApplicationContext(), Clase10ActivityEntreno7.class);
                    startActivity(intentSetReminders);

                    // Whether the interstitial is shown depends only on the monthly flag: when it
                    // is true, nothing else in this branch has an effect, and when it is false,
                    // the ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so a timer still ticking cancels itself rather than
                    // reaching onFinish after the user has left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        };
    }

    /**
     * Builds the whole screen in one pass: the exercise texts and GIF, the info and ad areas, the
     * timer and its listeners, and finally the interstitial. The first countdown starts here,
     * before the control listeners are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the name spoken when going back to the previous exercise;
        // ejercicioName is the upcoming exercise that is spoken and shown.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        // The asset file name for the GIF, also forwarded to the detail screen together with the
        // video id.
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole asset is read into memory because GifImageView takes a byte array; if the
        // asset cannot be opened, the exception is swallowed and the view stays without an
        // animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Opening exercise details pauses the countdown first. Because isPaused is then already
        // true, onStop does not set resumeOnStart, so the timer remains paused after returning
        // until continue is pressed.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String Titulo = ejercicioName;
                String Desc = ejercicioDesc;
                String Gif = ejercicioGif;
                String Video = ejercicioVideo;

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", Titulo);
                intent.putExtra("desc", Desc);
                intent.putExtra("gif", Gif);
                intent.putExtra("video", Video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested checks only repeat
        // the same GONE. Only unsubscribed users trigger an ad load.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" sound switches, separate from the
        // subscription file above.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration ends up as 60, so the first timer runs for 60 * 1000 = 60000 ms.
        int  val=60;
        String value=""+val;
        duration = Integer.parseInt(value);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value appear to drain from
        // the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS engine is initialised once here and reused by every handler that speaks.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_4.this);
        // Passed as the tick interval to every timer created in this activity, both the first one
        // and the ones built on resume.
        final long progressBarInterval = 100;
        long timerInterval = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Creating the dialog shows it; the countdown has already been flagged as paused.
                DialogInfoClase9Entreno3 viewDlg = new DialogInfoClase9Entreno3(Pause_4.this);
            }
        });

        // The first countdown. It runs until a flag stops it, or until it reaches onFinish and
        // hands off to MainActivity4.
        countDownTimer = new CountDownTimer(timerInterval, progressBarInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is cooperative: this branch only updates the UI while both flags are
                // clear, and otherwise cancels the timer from inside the tick.
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0–100. With duration 60, the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress= (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both sound switches default to true when never set, so a fresh install hears the
                // whistle and the exercise name.
                if (sharedPref.getBoolean("pito", true)) {
                    /* The initial state of 'pito' is true */
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName;
                    /*The initial state of 'voz' is true */
                    ttsManager.initQueue(value);
                }
                // Clears the bar, since the last tick can leave a small non-zero value.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity4 does not return to this screen.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        //Dialog
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation and pauses the countdown so it does not run out
                // while the dialog is open.
                DialogCerrarRutina viewDlg = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first; as with the info screen, it stays paused
                // after the user returns.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Besides the button press, this handler is also run by onStart to resume after
                // onStop, so the resume phrase is spoken in that case too.
                if (sharedPref.getBoolean("voz", true)) {
                    String value = getResources().getString(R.string.sn_weiter);
                    /*The initial state of 'voz' is true */
                    ttsManager.initQueue(value);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last value seen by a running tick. For example, a pause at
                // 23400 ms left resumes with a new 23400 ms timer.
                long timerInterval = timeRemaining;


                // Cancels any earlier timer so two timers never drive the same bar and flags at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Identical to the first timer except for its start value; onTick and onFinish
                // must be kept in step with that copy when either one changes.
                countDownTimer = new CountDownTimer(timerInterval, progressBarInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress= (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            /* The initial state of 'pito' is true */
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String value = ejercicioName;
                            /*The initial state of 'voz' is true */
                            ttsManager.initQueue(value);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // timeRemaining keeps the value it showed.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String value = getResources().getString(R.string.sn_pause);
                    /*The initial state of 'voz' is true */
                    ttsManager.initQueue(value);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops instead of firing onFinish after
                // this screen has been left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicio0Name;
                    /*The initial state of 'voz' is true */
                    ttsManager.initQueue(value);
                }

                // Goes back to the previous exercise screen and finishes only this activity,
                // unlike onFinish, which uses finishAffinity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName;
                    /*The initial state of 'voz' is true */
                    ttsManager.initQueue(value);
                }

                // Skips the rest of the countdown and opens the next exercise directly, without
                // the whistle.
                Intent rt = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(rt);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        String unitID = getResources().getString(R.string.interstitial_ad_unit_id);
        // Only the ad unit is set here; the ad is not loaded until requestNewInterstitial runs at
        // the end of onCreate.
        mInterstitialAd.setAdUnitId(unitID);

        mInterstitialAd.isLoaded();
        //Sets the listener that is to be notified of changes in state of the InterstitialAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad as soon as one is closed, because an interstitial can be shown
                // only once per load.
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the user leaves through
        // the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whatever the timer state.
        gifImageView.startAnimation();
        // The flag is cleared before performing the click so the resume happens once per
        // stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused or
        // cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the same exit confirmation as the close icon instead of leaving at once, and
        // it pauses the countdown meanwhile.
        DialogCerrarRutina viewDlg = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Request a new ad.
    private void requestNewInterstitial() {
        // Each call builds a new request and replaces whatever ad the interstitial held.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for unsubscribed users. The listener methods are empty, so loading the banner
     * has no side effects in this activity.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks guard these lifecycle callbacks for the case where they run before
        // onCreate has assigned the banner.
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
        // Releases the banner's resources when the activity is destroyed; it is never reused after
        // this point.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
