/*
 * Runs a 10-second rest countdown before the next exercise of a giant set. It shows that
 * exercise's title and an animated GIF from assets, and fills a progress bar as the time runs
 * down. When time runs out it can whistle and speak the exercise name, depending on preferences,
 * then opens MainActivity2 and clears this task. The isPaused and isCanceled flags are shared by
 * every button and lifecycle callback, and each timer tick checks them to cancel itself;
 * timeRemaining, saved on each tick, lets a new timer pick up where the last one stopped. Banner
 * and interstitial ads load unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * ejercicioName is the upcoming exercise, used for the title, the detail screen and speech;
     * ejercicio0Name is only spoken when going back to MainActivity1.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;
    /**
     * isPaused stops the running timer at its next tick; isCanceled marks a screen that is being
     * left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only timers that the
     * user did not pause.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE= "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a file only this app can
     * read.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved, so ads show by default.
     */
    public boolean getSubscribeItemValueFromPref(String premiumItem){
        SharedPreferences subscriptionStatePrefs=getPreferenceObject();
        boolean subscribed=subscriptionStatePrefs.getBoolean(premiumItem,false);
        return subscribed;
    }
    /**
     * commit() writes synchronously, so a read that follows at once sees the new value.
     */
    public void saveSubscribeItemValueToPref(String premiumItem,boolean subscribed){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(premiumItem,subscribed).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        // File name inside the APK assets folder, read below as raw bytes and handed to the GIF
        // view.
        ejercicioGif = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        // If the asset is missing or unreadable, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen still works.
        try {
            InputStream input = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(input);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer2ImageView = findViewById(R.id.ejer2);
        ejer2ImageView.setImageResource(R.drawable.ic_ejercicios);
        ejer2ImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies that the anonymous click listener can capture for the detail intent extras.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting the flag does not stop the timer directly; its next onTick, at most 100
                // ms later, sees the flag and cancels itself.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // biyearly and yearly checks only hide it again; when it is false the banner loads
        // whatever the other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{setUpBottomBanner();}

        TextView ejercicio1 = findViewById(R.id.textPausa);
        ejercicio1.setText(R.string.preparate);

        // Default preferences hold the user's sound settings "pito" (whistle) and "voz" (voice),
        // read here with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the tick math below scales by it, so changing it keeps the
        // progress bar at 0 to 100.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so the shrinking progress value draws from the
        // opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech engine that later queues the pause, continue and exercise-name announcements.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = (long) duration * 1000;

        ImageView buttonInfoTimerClases = findViewById(R.id.buttonInfoClases);
        buttonInfoTimerClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_2.this);

            }
        });
        // Ticks every 100 ms; the first timer starts right away in onCreate.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 9 999 ms shows "9" and the last 999 ms show
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10 000 ms gives 100, 5 000 ms gives
                    // 50 and 99 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                // Both the finished countdown and the right arrow lead to MainActivity2, with
                // ejercicioName spoken beforehand.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it in the task, so Back
                // from MainActivity2 does not return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonCloseTimerClases = findViewById(R.id.buttonClose);
        buttonCloseTimerClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens first; pausing afterwards still freezes the countdown while the
                // user chooses.
                new DialogCerrarRutina(Pause_2.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShareTimerClases = findViewById(R.id.buttonShare);
        buttonShareTimerClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link and pauses the timer,
                // since the user leaves the screen.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces "continue" whenever voice is enabled, including when onStart triggers
                // this button to resume after onStop.
                if (sharedPref.getBoolean("voz",true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from running together and
                    // opening MainActivity2 twice; a click while the timer is running also
                    // restarts it from the last saved time.
                    countDownTimer.cancel();
                }
                // New timer over the remaining time, repeating the first timer's tick and finish
                // logic; duration still scales progress, so 4 000 ms left starts the bar at 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; timeRemaining keeps the last tick's value for the
                // continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and onStop does not arrange a
                // resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity closes, so earlier activities stay in
                // the task.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is loaded here but shown only from the exit dialog's leave button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each one closes, so a later show() has content ready.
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
        gifImageView.startAnimation();
        // Clear the flag before the simulated click so a second onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume; a timer the user paused, or a
        // screen being left, stays stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the exit dialog and pauses, like the
        // close button.
        new DialogCerrarRutina(Pause_2.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    //** Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in the constructor, so creating an instance is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by Back or an outside touch, leaving the timer
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's main screen before closing this one; the interstitial is
                    // then shown over it only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else{mInterstitialAd.show();}
                    // Marks the screen as left so the onStop that follows does not set
                    // resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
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

    //* Interstitial
    private void requestNewInterstitial() {
        // Every ad request built here registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //* Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's visibility does not depend on whether an ad
        // loads.
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner field is assigned in onCreate before these lifecycle calls; the null check
        // only guards the calls to the ad view.
        if(mBottomBanner!=null)
        {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null)
        {
            mBottomBanner.pause();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null)
        {
            mBottomBanner.destroy();
        }
    }



}
