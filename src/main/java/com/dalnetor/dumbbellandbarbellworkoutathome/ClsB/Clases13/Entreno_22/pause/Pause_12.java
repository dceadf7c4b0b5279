/*
 * Runs a one-minute rest countdown between two exercises and then opens MainActivity12 on its own.
 * A CountDownTimer ticking every 100 ms draws the seconds and the progress bar and saves the time
 * left in timeRemaining. Pausing, leaving or opening another screen only sets isPaused or
 * isCanceled, and the running timer cancels itself on its next tick. The continue button starts a
 * new timer from timeRemaining, and onStop and onStart use resumeOnStart to do the same when the
 * app goes to the background. Ads are loaded only when the monthly subscription flag stored in
 * PREF_FILE is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so both helpers read the same app-private file named by
     * PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A subscription flag that was never saved reads as false, so the ads are shown for it.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean flag) {
        // commit() writes to disk before it returns, so a read right after this call sees the new
        // flag.
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    /**
     * Holds the same string as ejercicioName, but it is the name spoken when the left button goes
     * back to MainActivity11.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it only in that case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from assets into memory; if the file is missing, the exception
            // is swallowed and no animation is shown.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        ejer12.setColorFilter(ContextCompat.getColor(Pause_12.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagetrainseries = findViewById(R.id.image);
        imagetrainseries.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them and pass them to the
        // detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses the countdown before the detail screen opens; onStop then sees isPaused and
        // leaves resumeOnStart false, so the user has to press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent table = new Intent(Pause_12.this, DetailActCls.class);
                table.putExtra("titulo", titu);
                table.putExtra("desc", des);
                table.putExtra("gif", g);
                table.putExtra("video", v);
                startActivity(table);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the nested biyearly and yearly
        // checks only hide it again, and setUpBottomBanner runs only when the monthly flag is
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //durations for COUNTDOWN clock
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains in the opposite direction as the progress value
        // falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        //For TEXT-TO-SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms, the length of the first timer.
        long milSec = duration *1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_12.this);
            }
        });

        countDownTimer = new CountDownTimer(milSec, 100) {
            //Millisec - totaltime
            //0.1Sec - intervals time. The time after we count down
            public void onTick(long millSecRemained) {
                // After a pause or cancel the timer keeps running until its next tick, which stops
                // it through cancel() without changing timeRemaining, so onFinish never fires for
                // it.
                if ((!isPaused) && (!isCanceled)) {
                    textView.setText(String.valueOf(millSecRemained/1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // time: with duration 60 the divisor is 600, so 60000 ms gives 100 and 30000
                    // ms gives 50.
                    final int progress =(int)(millSecRemained/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millSecRemained;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both the whistle and the spoken exercise name are on by default when the "pito"
                // and "voz" settings were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);
                Intent newSession = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(newSession);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task, so Back
                // from MainActivity12 does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The constructor builds and shows the dialog by itself, so the reference is not
                // needed. Closing the dialog does not resume the timer.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share chooser opens another activity, which is why the countdown is paused
                // first.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView pauseComenzar = findViewById(R.id.continuar);
        pauseComenzar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before a new one starts, so two timers never write to
                // the bar at the same time. When the remaining time is 0, the new timer finishes
                // at once and moves on.
                long milSecRemained = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts down only the
                // remaining milliseconds. The percentage still divides by the full duration, so
                // the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(milSecRemained, 100) {

                    public void onTick(long millSecRemained) {
                        if ((!isPaused) && (!isCanceled)) {
                            textView.setText(String.valueOf(millSecRemained/1000));
                            final int progress =(int)(millSecRemained/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millSecRemained;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String str = ejercicioName;
                            ttsManager.initQueue(str);
                        }
                        progressBar.setProgress(0);
                        Intent newSession = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(newSession);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausePause = findViewById(R.id.pausa);
        pausePause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops on its next tick, and timeRemaining keeps the value from
                // the last tick before the pause.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the old timer on its next tick, so its onFinish cannot also
                // start MainActivity12 after this screen has closed.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicio0Name;
                    ttsManager.initQueue(str);
                }
                Intent newSession = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(newSession);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike onFinish, which closes the whole
                // affinity.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // The right button skips the rest and goes straight to MainActivity12, ending the
                // timer in the same way as the left button.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str = ejercicioName;
                    ttsManager.initQueue(str);
                }
                Intent newSession = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(newSession);
                overridePendingTransition(0,0);
                finish();
            }
        });

        /*********** INTERSTITIAL ADS *********** INTERSTITIAL ADS *********** INTERSTITIAL ADS ************/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is loaded, so the next exit has one
        // ready to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        // The first load happens while the rest screen is showing, so the ad can be ready when the
        // user leaves through the exit dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first, because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the spoken cue and the timer
            // restart follow the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. One that the user
        // paused, or that opening a dialog or another screen paused, stays paused after the
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly instead of waiting for the next tick, so it cannot
            // finish and start MainActivity12 while the app is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation and pauses the countdown instead of closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_12.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Has no state of its own: constructing it shows the dialog, and its buttons work on the
     * enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing Back leaves the countdown paused, like the
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout screen is started before the interstitial is shown, so the ad
                    // appears over it once this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));

                    // The interstitial is shown only when the monthly flag is false, which matches
                    // the banner check in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so its last tick stops it instead of
                    // starting MainActivity12.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a fresh request each time, and it is called both at creation and after each ad is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*********** BANNER ADS *********** BANNER ADS *********** BANNER ADS ************/

    private void setUpBottomBanner() {
        // Called only for users without the monthly flag; otherwise the banner view stays hidden
        // and is never loaded.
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
        // The banner view is found in onCreate even when no ad is loaded into it, so these
        // lifecycle calls reach it in both cases.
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
        // Releases the banner when the activity is destroyed, including after finish or
        // finishAffinity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
