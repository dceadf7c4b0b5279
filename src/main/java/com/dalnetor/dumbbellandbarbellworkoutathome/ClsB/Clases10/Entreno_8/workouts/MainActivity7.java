/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a text view and a progress bar, and
 * speaks cues through text-to-speech when the "voz" preference is on. Pausing only sets the
 * isPaused or isCanceled flag; the next tick cancels the timer, and resuming builds a new timer
 * from the stored timeRemaining. Finishing or skipping forward opens Pause_8, going back opens
 * Pause_7, and leaving through the exit dialog opens Clase10ActivityEntreno8. Subscription flags
 * in a private preference file decide whether the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timer state is shared across callbacks: timeRemaining is written only by ticks that run while
 * neither flag is set, so after a pause it keeps the value from the last visible tick.
 */
public class MainActivity7 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Names the private preference file that holds the boolean subscription flags; the voice and
     * whistle switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last live tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart resumes it once; a timer the user
     * paused stays paused when the app comes back.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;



    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =

                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode

        return pref.edit();

    }

    /**
     * Returns false when the flag was never stored, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {

        SharedPreferences pref = getPreferenceObject();

        boolean value = pref.getBoolean(itemName,false);

        return value;

    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(itemName, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName=getResources().getString(R.string.barra_m7_7);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m7_7);
        // The same asset name is loaded below and passed to the detail screen, so both screens
        // show the same animation.
        ejercicioGif="barra_m7_7.gif";
        ejercicioVideo="0PuG0p5MXMs";
        ejercicioNext=getResources().getString(R.string.barra_m7_7);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the GIF view takes a byte array rather than a
        // stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the GIF simply stays empty if the asset can't be read
        }


        // Final copies let the anonymous listener below capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout bi = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the timer first; the pause takes effect on the next
        // tick, which cancels the timer.
        bi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; it also scales the progress bar, so changing it changes both the
        // countdown length and the progress arithmetic.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any old timer is cancelled before the new one starts, so two timers never update
                // the same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time in hundredths of the full duration:
                            // with 35 seconds, 35000 ms gives 35000/350 = 100 and 17500 ms gives
                            // 50, so the value falls from 100 toward 0.
                            int diff = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(diff);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself here rather than at the click, so one more
                            // tick can arrive after a pause; that tick leaves timeRemaining
                            // unchanged.
                            cancel();
                        }

                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues count as on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(p);
                }
            }});

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(p);
                }
                isPaused = true;
            }});

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so any tick that still arrives cancels the timer instead of
                // updating the views of a closing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    p = p + ejercicioName;
                    ttsManager.initQueue(p);
                }
                // Back goes to Pause_7 and forward goes to Pause_8. Both finish this activity with
                // no transition animation, so each screen replaces the last one instead of
                // stacking on top of it.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                finish();


            }});

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String p = getResources().getString(R.string.pausa);
                    p = p + ejercicioNext;
                    ttsManager.initQueue(p);
                }
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity( intent );
                overridePendingTransition(0, 0);
                finish();
            }});

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog only sets isPaused, so dismissing it or pressing its continue button
                // leaves the timer stopped until the on-screen continue button is pressed.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() { // shared with friends program
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity7.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar drain from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView= (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000, ticking every 100 ms.
        int millisInFuture = duration * 1000;

        // The first timer starts at the end of setup; the progress bar, timer text and TTS manager
        // are assigned above, so they exist by the first tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int diff = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(diff);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded now so the exit dialog can show it; closing it requests a
        // fresh one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {

                // Code to be executed when the interstitial ad is closed.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false, so only a return
        // after onStop triggers the simulated continue click.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here; a timer that is already paused or cancelled is left
        // alone, so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Creating an instance is enough to show the dialog, because the constructor wires the three
     * buttons and calls show.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside closes it just like the
            // close icon, and the activity stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dismiss = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonexit = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            dismiss.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            buttonexit.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno8.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when that flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }else{

                            }
                        }else{

                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps any remaining tick from touching views after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();

        }
    }

    /**
     * Reached when a timer runs out without being cancelled. It hands off to Pause_8 the same way
     * the forward button does, and also plays the whistle when "pito" is on or unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String p = getResources().getString(R.string.pausa);
            p = p + ejercicioNext;
            ttsManager.initQueue(p);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity( intent );
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The test device is added on every request, both here and for the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The banner receives the activity's resume, pause and destroy events so it can manage its
        // own refresh and release.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


    /**
     * Called once at creation and again after each close, so a freshly requested ad is waiting for
     * the next exit.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
