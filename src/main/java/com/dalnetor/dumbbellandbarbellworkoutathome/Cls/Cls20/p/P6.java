/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title and an animated GIF
 * from assets, then counts down 40 seconds on a label and a progress bar. When the count ends it
 * plays a whistle and speaks the exercise name, if the default-preference flags "pito" and "voz"
 * allow, then opens M6 and calls finishAffinity. Every control stops the timer only indirectly, by
 * setting isPaused or isCanceled; the next onTick sees the flag and cancels. The continue handler
 * builds a new timer from timeRemaining, and onStop and onStart reuse that handler. The bottom
 * banner loads unless the monthly flag in MyPrfDB is set; the interstitial loads at start and
 * reloads after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Test-device id added to both AdRequests built in this class, the interstitial one and the
     * banner one.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate. ejercicio0Name is spoken when going back to M5; ejercicioName is
     * spoken on finish and when skipping forward to M6.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, set to 40 in onCreate; also the divisor in the progress
     * percentage, so resumed timers keep the same scale.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, details, share, close, back and both navigation arrows; cleared only by
     * the continue handler.
     */
    private boolean isPaused = false;

    /**
     * Set by the arrows and by the dialog's exit button; like isPaused, it makes the next tick
     * cancel the timer.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the tick that cancels does not
     * overwrite it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes a timer the system stopped
     * but not one the user paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in the MyPrfDB file, opened with mode 0 (MODE_PRIVATE), separate
     * from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }
    
    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z09);
        ejercicioName = getResources().getString(R.string.z10);
        ejercicioDesc = getResources().getString(R.string.Desc_z10);
        ejercicioGif = "z10.gif";
        ejercicioVideo = "dCf5YExPDwE";
        //endregion

        TextView cuentaTextView = (TextView) findViewById(R.id.titulo);
        cuentaTextView.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // An IOException, such as a missing asset, is swallowed; the screen still works but shows
        // no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            //ponemos el gif y lo reproducimos
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejerImageView = (ImageView) findViewById(R.id.ejer6);
        ejerImageView.setImageResource(R.drawable.ic_ejercicios);
        ejerImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_20);

        // These final copies are what the anonymous listener captures; the detail screen receives
        // them as the extras titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout details = (LinearLayout) findViewById(R.id.info);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Opening the details pauses the countdown at its next tick. Because isPaused is
                // already true, onStop will not set resumeOnStart, so the user must tap continue
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever monthlyId is true, and the nested checks only set the
        // same GONE state again. When monthlyId is false, the banner is loaded whatever the
        // biyearly and yearly flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // "pito" and "voz" are read from the default preferences, and each counts as true if never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Progress falls as time runs out; the 180-degree rotation draws the shrinking fill from
        // the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms for the first timer.
        long Tiempo = duration * 1000;

        //region  Dialog INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown; nothing in this handler resumes it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(P6.this);
            }
        });
        //endregion Dialog INFO

        countDownTimer = new CountDownTimer(Tiempo, 100) {
            // Ticks every 100 ms, so after a flag is set the timer may run up to one more interval
            // before it cancels itself.
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39" and the final partial
                    // second shows "0".
                    String currentValue = String.valueOf(millisUntilFinished / 1000L);
                    textView.setText(currentValue);
                    // duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0.
                    int currentPercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentPercent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name are independent, so either, both or neither may
                // play before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from M6 does not return here.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //region Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only pauses; the dialog's close and continue buttons just dismiss it, so
                // the timer stays stopped until the continue icon is tapped.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //endregion Cerrar

        //region Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share pauses the countdown before the system chooser opens, which sends the
                // store listing text.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra   ( Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType    ( "text/plain" );
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //endregion Compartir

        //region continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
                     // Also run by onStart through performClick, which speaks the resume phrase
                     // when "voz" is on and restarts from timeRemaining.
                     public void onClick(View v) {
                         if (sharedPref.getBoolean("voz", true)) {
                             String textToSpeak = getResources().getString(R.string.sn_weiter);
                             ttsManager.initQueue(textToSpeak);
                         }
                         gifImageView.startAnimation();
                         isPaused = false;
                         isCanceled = false;
                         // A fresh timer is built from the saved time after the paused one is
                         // cancelled. If the screen was paused before any tick ran, timeRemaining
                         // is still 0.
                         long Tiempo = timeRemaining;
                         if (countDownTimer != null) {
                             countDownTimer.cancel();
                         }
                         // Same tick and finish logic as the first timer, so progress continues on
                         // the 400 ms scale: resuming at 25000 ms sets the bar to 62.
                         countDownTimer = new CountDownTimer(Tiempo, 100) {
                             @Override
                             public void onTick(long millisUntilFinished) {
                                 if (!isPaused && !isCanceled) {
                                     String currentValue = String.valueOf(millisUntilFinished / 1000L);
                                     textView.setText(currentValue);
                                     int currentPercent = (int) (millisUntilFinished / (duration * 10));
                                     progressBar.setProgress(currentPercent);
                                     timeRemaining = millisUntilFinished;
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
                                     String textToSpeak = ejercicioName;
                                     ttsManager.initQueue(textToSpeak);
                                 }
                                 progressBar.setProgress(0);
                                 Intent intent = new Intent(P6.this, M6.class);
                                 startActivity(intent);
                                 overridePendingTransition(0, 0);
                                 finishAffinity();
                             }
                         }.start();
                     }
                 });
        //endregion continuar

        //region pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF; the running timer cancels itself on its next
        // tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //endregion pausa

        //region izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags also keeps onStop from setting resumeOnStart, so the
                // countdown never restarts after leaving for M5.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });
        //endregion izquierda

        //region derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M6 without waiting for the countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //endregion derecha

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(!mInterstitialAd.isLoaded()){

        }
        // Reloads after each close, so a later show() call has a fresh ad to display.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, started as soon as the screen is created.
        requestNewInterstitial();
    }

    //region GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including the first start after onCreate has
        // already started the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clears the flag first so the resume happens only once per system stop.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is cancelled, and it is cancelled at once rather than on the next
        // tick; a timer the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion GIF

    //region cerrar funcion
    @Override
    public void onBackPressed() {
        // Back shows the confirmation dialog instead of leaving the screen.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Constructing this class builds and shows the dialog; the instance itself is not kept. Only
     * the exit button leaves the screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog just as the close button
            // does, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to Cl20Act. The interstitial is shown only when the monthly
                    // flag is false; the nested checks have no effect.
                    Intent intent = new Intent(getApplicationContext(), Cl20Act.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Stops the running countdown at its next tick so it does not advance to M6
                    // once Cl20Act is open.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish() closes only this activity, after the interstitial is shown and the
                    // timer is flagged cancelled.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //endregion cerrar

    //region ADS INTER
    private void requestNewInterstitial() {
        // Every interstitial request carries the test-device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //endregion ADS INTER

    //region ADS BOTTOM
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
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
        // mBottomBanner is assigned in onCreate, so resume runs even when the banner is hidden for
        // subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner mirrors onResume, stopping its activity while the screen is in
            // the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases it along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion ADS BOTTOM
}
