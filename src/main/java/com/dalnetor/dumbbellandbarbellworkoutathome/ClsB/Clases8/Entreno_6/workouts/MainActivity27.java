/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise name, an animated GIF read
 * from assets and a 35-second countdown with a progress bar, speaks cues through TTSManager when
 * the "voz" preference is on, and whistles at the end when "pito" is on. The isPaused and
 * isCanceled flags are shared by every click handler and both timers: handlers set them, and the
 * running timer cancels itself at its next tick. timeRemaining keeps the last ticked time so the
 * continue button can restart from there. The left button leaves for Pause_27, while the close
 * button and the back key open an exit dialog whose exit button opens Clase8ActivityEntreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID" ;

    /**
     * Length of the exercise in seconds. It is set in onCreate and used both for the initial timer
     * length and as the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise and cleared only by the continue button; a
     * running timer checks it on each tick.
     */
    private boolean isPaused =false;
    /**
     * Set when the activity is being left, either through the left button or the dialog's exit
     * button, so the timer stops instead of updating views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Subscription booleans live in this separate preferences file, opened with mode 0 (private),
     * apart from the default preferences used for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";  //shared preference file name



    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the write, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the orientation of the app to be always portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m1_5);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);

        ejercicioGif = "man_m1_5.gif";

        ejercicioVideo = "UhgmoSGxTGU";



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);


        gifImageView =  findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before being handed to the view; if the asset can't be
        // opened, the catch leaves the view without animation and the screen continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // These final copies let the anonymous click listener below capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc ;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout1 =  findViewById(R.id.info);

        linearLayout1.setOnClickListener(new View.OnClickListener() { // click info ejercicio
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel at its next tick while the
                // detail screen is open; the four extras carry the exercise title, description,
                // GIF asset name and video id.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused = true;
                Intent i = new Intent (MainActivity27.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                MainActivity27.this.startActivity(i);
            }
        });

        final ImageView im = findViewById(R.id.ejer27);
        im.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The parsed value gives 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        ImageView linearLayout = (ImageView)findViewById(R.id.buttonInfoClases);

        linearLayout.setOnClickListener(new View.OnClickListener() {  //dialogo info eenrenos clases
            @Override
            public void onClick(View view) {
                // Stops the animation and pauses the timer before DialogInfoGiantSet is built with
                // this activity as its context.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity27.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
            // Only the monthly flag decides here: when it is true, the banner is hidden, and the
            // biyearly and yearly checks run only inside that branch. When it is false,
            // setUpBottomBanner loads an ad.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }}}
            else {
                setUpBottomBanner();
            }


        ImageView start = (ImageView)findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue restarts both the animation and the countdown. Any existing timer is
                // cancelled first, so two timers never write to the same views at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the remaining time recorded at the last tick, not from
                // the full duration, so a pause resumes where it stopped.
                countDownTimer = new CountDownTimer((timeRemaining), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10, which is 350 for 35 seconds. With
                            // 35000 ms left, progress is 100; with 17500 ms left, it is 50.
                            // Progress therefore runs from 100 down to 0 over the exercise.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {

                    String value2 = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(value2);

                }
            }
        });



        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops only the GIF and sets the flag; the timer itself stops at its next
                // tick, and timeRemaining still holds the value to resume from.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String value2 = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(value2);

                }
                isPaused = true;
            }
        });

        ImageView before = (ImageView)findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener() { // activity pause
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops for good. Pause_27 is then opened with no
                // transition animation, and this activity is finished, so back does not return to
                // it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String value2 = getResources().getString(R.string.pausa);

                    String value = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name.
                    ttsManager.initQueue(value2 + value);

                }


                Intent pause = new Intent(MainActivity27.this, Pause_27.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        ImageView next = (ImageView)findViewById(R.id.right);
        // This screen has no next button; it is hidden rather than given a listener.
        next.setVisibility(View.GONE);



        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() { // cerrar entreno
            @Override
            public void onClick(View view) {
                // Opens the same exit dialog as the back key and pauses the timer while the dialog
                // is up.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity27.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() { // share
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND intent shown through a chooser, so the user picks the
                // app that shares the store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));




            }
        });





        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so falling progress empties it from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);









        // TTS is set up before any click can run, because listeners fire only after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity27.this);



        // The first countdown starts as soon as the screen is created and ticks every 100 ms; its
        // tick logic matches the one built by the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is requested right away. After each close, the listener requests a
        // fresh one so a later show has an ad to display.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The GIF animates only while the activity is visible; onStop stops it again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed (){
        // Back does not leave the screen directly; it shows the exit dialog and pauses the
        // exercise.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; no reference to the object is kept, and the
     * listeners hold the dialog itself.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the user dismiss it with back or an outside touch, which
            // leaves the exercise paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Opens the workout overview screen. This activity also stops its timer at the
                    // next tick and is finished.
                    Intent Day5 = new Intent(getApplicationContext(), Clase8ActivityEntreno6.class);
                    startActivity(Day5);

                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true, the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }}}
                    else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not resume the timer; the user must press the continue
                    // button on the main screen.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }







    /**
     * Called when a countdown runs out. It empties the bar, shows the end text, stops the GIF,
     * then plays the whistle and speaks the end text when their preferences, both defaulting to
     * true, allow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {

            String value =getResources().getString(R.string.end);

            ttsManager.initQueue(value);

        }

    }


    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner pause and resume calls follow the activity lifecycle; the null checks cover
        // callbacks made before the banner view is looked up.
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
        // Cancelling here stops a timer that may still be running, so it does not tick against
        // views of a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




}
