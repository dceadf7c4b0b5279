/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF, counts down 40 seconds on a text view and a progress bar, then plays cues and
 * opens M8. Pause and stop state is kept in isPaused, isCanceled and timeRemaining. The timer's
 * onTick reads and writes these fields: pausing makes the running timer cancel itself on its next
 * tick, and continuing starts a fresh timer from the saved remaining time. onStop and onStart
 * reuse that path to halt and resume the countdown when the screen is hidden, and subscription
 * flags in a private preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity{

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Reloaded after each close. It is shown only when the routine is abandoned while the monthly
     * subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    //All SharedPref Value
    public static final String PREF_FILE = "MyPrfDB"; // SharedPref File name

    /**
     * Reads the file MyPrfDB with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sharedPref.edit();
    }
    /**
     * An item that was never saved returns false, so a fresh install counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously and blocks until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * ejercicio0Name is spoken when going back to M7. ejercicioName is shown as the title and
     * spoken when moving on to M8 or when the countdown ends.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Set by every control that halts or leaves the countdown. The running timer checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user navigates away or abandons the routine. The continue handler resets it to
     * false before starting a new timer.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen while running. The continue handler starts its new timer from
     * this value, so a pause loses at most about one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the countdown was actually running. onStart then resumes it once,
     * and a timer the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView tilulo = findViewById(R.id.titulo);
        tilulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets as raw bytes. If the asset can't be opened, the
        // view stays blank and the rest of setup goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView entrena = findViewById(R.id.image);
        entrena.setImageResource(R.drawable.clases_15);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout showInfo = findViewById(R.id.info);
        showInfo.setOnClickListener(new View.OnClickListener() {
            // Pauses before leaving, so the countdown stops at its next tick while DetailActCls is
            // open. It resumes only through the continue button, directly or via onStart.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        final ImageView showInfoClases = findViewById(R.id.buttonInfoClases);
        showInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases15NoEquip infoClases15 = new DialogInfoClases15NoEquip(P8.this);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden, otherwise
        // setUpBottomBanner loads it. The inner checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Monthly subscription item
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Biyearly subscription item
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Yearly subscription item
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        final TextView startText = findViewById(R.id.textPausa);
        startText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 40 seconds, so the total below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar reverses the direction it visibly drains in.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long total = (duration * 1000);
        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {

                // When paused or canceled, the tick neither updates the display nor timeRemaining,
                // and it cancels this timer. This is how a pause actually stops the count.
                if (!isPaused && !isCanceled){
                    // Whole seconds, truncated: 39999 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10). At 40000 ms that is 40000 / 400 = 100,
                    // and at 20000 ms it is 50, so the bar runs from 100 toward 0 over the 40
                    // seconds.
                    int time = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(time);

                    timeRemaining = millisUntilFinished;

                }else
                    cancel();
            }
            public void onFinish() {
                // The whistle and voice cues default to on when the "pito" and "voz" preferences
                // were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this,M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // going back from M8 does not return to this exercise.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Constructing the dialog shows it. Pausing stops the timer at its next tick while
                // the dialog is open.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The countdown is
                // paused first, because the chooser covers the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This handler is also triggered by onStart to resume after the screen was hidden.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the saved remaining time. If no tick ran before the pause,
                // timeRemaining is still 0 and the new timer starts with zero length.
                long total = (timeRemaining);
                if (countDownTimer != null) {
                    // Stops the old timer so that two timers never tick together and overwrite
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(total, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still measured against the full duration. Resuming at
                            // 20000 ms shows 50, not 100.
                            int time = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(time);

                            timeRemaining = millisUntilFinished;

                        }else
                            cancel();
                    }
                    // Same finish behaviour as the first timer: cues, a reset bar, then M8 with
                    // the task below cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this,M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // This only sets the flag. The timer itself is cancelled on its next tick, and
                // timeRemaining keeps the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled as well as isPaused, so the timer cancels itself and onStop does not
                // schedule a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P8.this,M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike the timer's end, which uses
                // finishAffinity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Skips ahead to M8 without waiting for the countdown, announcing this exercise's
                // name first if voice is on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P8.this,M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString((R.string.interstitial_ad_unit_id)));
        boolean loaded = mInterstitialAd.isLoaded();
        // After each close a fresh ad is requested, so a later abandon has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, well before the user can abandon the routine.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on the first start too, where resumeOnStart is still false, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which also speaks the resume prompt when voice is on
            // and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is suspended. One the user already paused or left stays as it
        // was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before the screen can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back does not leave directly. It opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Begin Class
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as a side effect of construction. The caller
         * keeps no reference to it.
         */
        private DialogCerrarRutina(final Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, like the close and continue buttons,
            // leaving the countdown paused until the continue control on the screen is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView closeBut = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            final Button abandBut = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            final Button contBut = (Button) dialog
                    .findViewById(R.id.buttonContinuar);
            // Dismissing alone does not restart the timer, because isPaused stays true.
            closeBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            abandBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Cl15Act, dismisses the dialog and finishes this activity. isCanceled
                    // stops the countdown.
                    startActivity(new Intent(getApplicationContext(),Cl15Act.class));
                    // Mirrors the banner logic: the interstitial is shown only when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Monthly subscription item
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Biyearly subscription item
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Yearly subscription item
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    // finish, not finishAffinity, so Cl15Act opened above becomes the visible
                    // screen.
                    finish();
                }
            });
            contBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request that registers the test device id, then starts loading. The ad is shown
     * later only on abandon.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate when the monthly flag is false, so subscribers never load the
     * banner.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mBottomBanner.loadAd(bottomRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner is paused while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Resumes the banner when the screen returns to the foreground.
            mBottomBanner.resume();
        }

    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
