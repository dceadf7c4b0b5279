/*
 * Runs one timed exercise screen in a workout sequence. It loads an exercise GIF from assets and
 * counts down 50 seconds with a text label and progress bar, and it can play a whistle and speech
 * cues. When the countdown ends or the user taps right it moves to P8; tapping left moves back to
 * P7. The shared flags isPaused and isCanceled, together with timeRemaining, connect the buttons,
 * lifecycle callbacks and timers: a running timer cancels itself on its next tick once either flag
 * is set, and continuar restarts a new timer from the last remembered tick. Banner and
 * interstitial ads load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.C4N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.DialogInfoClases4Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Both flags are read only inside onTick, so setting either one stops the countdown on the
     * next tick (within 100 ms), not immediately.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last non-cancelled tick; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart can tell an automatic
     * pause from one the user chose.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Passed to addTestDevice on every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Subscription flags are kept in this private file (mode 0), separate from the default
     * preferences that hold the voz and pito switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Both helpers open the same PREF_FILE store, so values written by one are read by the other.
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
     * An unknown key reads as false, which makes the user count as unsubscribed and lets ads show.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }
    /**
     * commit writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locking the screen to portrait means rotation does not recreate the activity and restart
        // the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before building the info dialog; the timer then
        // cancels itself on its next tick.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                M7.this.gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno2 dialogInfo= new DialogInfoClases4Nivel3Entreno2(M7.this);
            }
        });

        // Text, GIF asset and video key for this step; ejercicioNext names the following exercise
        // for the spoken cue that comes before moving to P8.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset read fails, the IOException is caught and ignored, so the GIF view stays
        // empty while the rest of the screen is still set up.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer7 = (ImageView)findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        // Opens the detail screen with the exercise extras and pauses the countdown so it does not
        // keep running in the background.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                M7.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });
        //fin detalle ejercicio

        ((ImageView)findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.ejer15)).setVisibility(View.GONE);

        // Default preferences supply the voz (speech) and pito (whistle) switches; both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 50, giving a 50000 ms first countdown.
        duration = Integer.parseInt("50");

        //Admob Banner Ad

        mBottomBanner =(AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly key decides the banner: if it is true, the banner is hidden whatever
        // the nested checks return; otherwise setUpBottomBanner loads it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);

        // Resumes the countdown. It also works while a countdown is running, because the old timer
        // is cancelled first so only one timer ever updates the views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                M7.this.gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // A fresh timer starts from the last tick's remaining time, so the bar and label
                // continue from where they stopped rather than from 50 s.
                long millis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 50 the divisor is 500, so 50000 ms gives 100, 25000 ms
                            // gives 50 and 499 ms gives 0; the label shows whole seconds rounded
                            // down, e.g. 49999 ms shows 49.
                            int total = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(total);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // ttsManager is created later in onCreate, but it is always set before a click can
                // reach this line.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textString);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the label and bar keep their last values and
                // timeRemaining keeps the resume point.
                M7.this.gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String textString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textString);
                }

                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the running timer cancel itself, so its onFinish will
                // not also start P8 after this screen has moved to P7.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textString = getResources().getString(R.string.pausa);
                    final String ntext = M7.this.ejercicioName;
                    ttsManager.initQueue(textString + ntext);
                }

                Intent intent = new Intent(M7.this,P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the next exercise's name and then skips straight to P8, without waiting
                // for the countdown to finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String textString = getResources().getString(R.string.pausa);
                    final String ntext = M7.this.ejercicioNext;
                    ttsManager.initQueue(textString + ntext);
                }

                Intent intent = new Intent(M7.this,P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog object is built and shown in its constructor; the countdown pauses
                // while it is open and stays paused after it closes.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

                M7.this.gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the share chooser opens, since leaving for another app would
                // otherwise leave the countdown running.
                M7.this.gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views must be assigned before the first timer starts below, because its onTick
        // writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drawn for the falling progress values appears mirrored.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Initialize Text to Speech Manager
        ttsManager = new TTSManager();
        // Initialised before the first countdown, since onCountdownFinish speaks through it.
        ttsManager.init(this);

        // 50 s × 1000 = 50000 ms, with a tick every 100 ms.
        long millis = duration * 1000;
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int total = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(total);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //Admob Interstitial Ad

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources; the first load is requested at the end of
        // onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // on close interstitial
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad as soon as one is closed, so the next show() call has one ready.
                requestNewInterstitial();

            }
        });


        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the animation on return. A countdown paused by onStop resumes; one the user
        // paused stays stopped until continuar is tapped.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, which restarts from timeRemaining and
            // speaks the resume phrase if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resume; a user
        // pause or a cancel stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed(){
        // Replaces the default back action: the exit dialog opens and the countdown pauses, so
        // back never closes the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Reached only when a timer runs out without ever seeing a paused or canceled flag on a
        // tick.
        progressBar.setProgress(0);

        // The whistle and the spoken next-exercise name are controlled by separate switches and
        // can play together.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String textString = getResources().getString(R.string.pausa);
            final String ntext = M7.this.ejercicioNext;
            ttsManager.initQueue(textString + ntext);
        }

        // Moves forward the same way the right button does; finish removes this step from the back
        // stack.
        startActivity(new Intent(M7.this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Load Admob Banner Ad

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the listener callbacks do nothing.
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The null check covers a layout without the banner view; otherwise the banner follows the
        // activity lifecycle even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses banner work while the activity is not in the foreground.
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

    //Load Admob Interstitial Ad
    private void requestNewInterstitial(){
        // Used both at startup and after each interstitial closes, so a load is always pending or
        // ready.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation for the workout, built and shown entirely by its constructor; callers keep
     * no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it like buttonX, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonX    = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir   = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar   = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the whole task and opens C4N3E2, so the user cannot navigate back
                    // into this exercise sequence.
                    M7.this.finishAffinity();
                    M7.this.startActivity(new Intent(M7.this.getApplicationContext(), C4N3E2.class));

                    // The interstitial shows only when the monthly flag is false; the nested
                    // biyearly and yearly checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled, so any timer still ticking stops without
                    // reaching onCountdownFinish.
                    M7.this.isCanceled = true;
                }
            });

            // Only closes the dialog; the countdown stays paused until continuar is tapped on the
            // main screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
