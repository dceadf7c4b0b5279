/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title, an animated
 * GIF read from assets and a 40-second countdown with a progress bar. Pause, resume, skip, info,
 * share and close actions all share the isPaused/isCanceled flags, which stop the running timer on
 * its next tick. When the countdown finishes or the user skips, the activity speaks an optional
 * voice cue and opens the neighbouring screen. Ads are shown unless a subscription flag stored in
 * the private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise. Each countdown is a fresh CountDownTimer; pausing cancels it,
 * and resuming builds a new one from the last remaining time.
 */
public class M5 extends AppCompatActivity {
    /**
     * Named preference file holding the subscription flags, separate from the default preferences
     * that hold the sound settings in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB"; // SharedPreferences file name
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never saved, so the user counts as not subscribed and ads
     * are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }
    /**
     * Loaded ahead of time by requestNewInterstitial and shown only when leaving the routine from
     * the close dialog.
     */
    private InterstitialAd mInterstitialAd;
     private AdView mBottomBanner;
     public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";







    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the starting time (duration * 1000 ms) and the divisor
     * used to scale progress.
     */
    private int duration;
    /**
     * Set by every pause, info, share, close and navigation action; a running timer checks it on
     * each tick and cancels itself if it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the user moved to another screen or left the
     * routine, so onStop does not plan to resume it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick while running; the resume button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    /**
     * Exercise data loaded in onCreate; ejercicioNext is the name spoken when moving on to the
     * next exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    // id for youtube video;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so a rotation never recreates the activity or restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //pause gif
                gifImageView.stopAnimation();
                // Setting the flag makes the running timer cancel itself at its next tick, at most
                // about 100 ms later.
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(M5.this);

            }
        });

        // The name and description come from string resources, and the GIF file name is a path
        // relative to the assets folder.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        //set cabecera imagen
        ImageView imageViewModulo = (ImageView) findViewById(R.id.image);
        imageViewModulo.setImageResource(R.drawable.clases_05);

        //set title
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // set gif, starting gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the exception is caught and the screen shows no
        // animation, while the timer and buttons still work.
        try {
            // get the gif from assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            // byte array of the gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // pass it to the gifImageView
            gifImageView.setBytes(bytes);
            // start the animation, this is async, it does not block the
            // main ui thread
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them for the detail
        // screen's intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        //set info
        ImageView imageViewInfo = (ImageView) findViewById(R.id.ejer5);
        imageViewInfo.setImageResource(R.drawable.ic_tool_8);

        // abrir info ejercicio


        LinearLayout Info = (LinearLayout) findViewById(R.id.info);
        // Opens the exercise detail screen and pauses both the GIF and the countdown first, so no
        // time passes while the user reads.
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pause gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });
        // reprodutir sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the countdown starts at 40000 ms.
        duration = Integer.parseInt("40");

         // google ads * * * * * * * * * * * * *  * * * * * * * * * * * *

        //get ad view from layout
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // if the user had already subscribed then not required to show ads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is true; the banner is then hidden, and the inner
            // checks of the other two flags hide it again without changing the outcome.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{

        // When the monthly flag is false, the banner is loaded whatever the other flags say.
        setUpBottomBanner();}




        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // The resume button clears both flags and starts a new timer for the time that was left,
        // speaking a resume cue if voice is enabled.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start gif
                gifImageView.startAnimation();
                // start Timer
                isPaused = false;
                isCanceled = false;
                // Example: a pause at 23450 ms leaves timeRemaining at the last running tick
                // (about 23450), so the new timer counts down from there.
                long totalTime = timeRemaining;
                // Any previous timer is cancelled before it is replaced, so two timers never
                // update the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the time to the progress bar: with duration 40, 40000/400 =
                            // 100, 20000/400 = 50, 399/400 = 0. Integer division truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Once paused or cancelled, the timer stops itself instead of updating
                            // the views, leaving timeRemaining at the last running value.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // reproducir sonido wiederaufnehmen, rutina ,continue, start, volver
                if (sharedPref.getBoolean("voz",true)){
                    String weng;
                    String wstart;
                    weng="";
                    wstart="";
                    // The spoken text is just the resume string, because the two prefix strings
                    // are empty; the "voz" preference defaults to true, so voice plays unless
                    // turned off.
                    String wpause=getResources().getString(R.string.sn_weiter);
                    wstart=wpause;
                    ttsManager.initQueue(weng+wstart);}
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pauses the GIF and speaks a pause cue; the countdown stops when the timer sees isPaused
        // on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //pause gif
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)){
                    String stop;
                    String pausen;
                    stop="";
                    pausen="";
                    String wpause=getResources().getString(R.string.sn_pause);
                    pausen=wpause;
                    ttsManager.initQueue(stop+pausen);
                }
                isPaused = true;
            }
        });

        // anterior ejercicio

        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops and onStop does not schedule a resume
                // for this activity, which is being finished.
                isPaused = true;
                isCanceled = true;
                // reproducir sonido
                if (sharedPref.getBoolean("voz",true)){
                    String stop;
                    String pausen;
                    stop="";
                    pausen="";
                    String wpause=getResources().getString(R.string.pausa);
                    pausen=wpause;
                    String text = ejercicioName;
                    ttsManager.initQueue(stop+pausen+text);}
                // P5 is opened for the previous exercise, while the spoken cue names this
                // exercise, ejercicioName.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Zero animation resources turn off the transition, so the change of screen looks
                // like an in-place update.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // siguiente ejercicio
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    // reproducir sonido
                    String stop;
                    String pausen;
                    stop="";
                    pausen="";
                    String wpause=getResources().getString(R.string.pausa);
                    pausen=wpause;
                    String text = ejercicioNext;
                    ttsManager.initQueue(stop+pausen+text);}
                // The next-exercise button goes to P6, the same screen onCountdownFinish opens
                // when time runs out.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog right away; the activity stays
                // paused until the user taps resume, even if the dialog is dismissed.
                new DialogCerrarRutina(M5.this);
                //pause gif
                gifImageView.stopAnimation();

                isPaused = true;

            }
        });
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
  String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                gifImageView.stopAnimation();

                isPaused = true;
                // Sends the store link as plain text through the system chooser, after pausing the
                // GIF and timer.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                M5.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so as progress falls from 100 to 0 it empties in the
        // opposite direction from its default.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, before any click handler can run, because every voice
        // cue calls its initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // execute countdown
        long totalTime = duration * 1000;
        // First countdown, starting right away at duration * 1000 ms and ticking every 100 ms; its
        // tick logic is the same as the resume timer's.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, the next one is requested, so a loaded ad may be
        // ready the next time it is shown.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next interstitial once this one is closed
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so only a return after onStop resumes the
        // timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own listener, so the same timer rebuild and
            // voice cue are used.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted and marked to resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave the screen directly; it opens the close dialog and pauses, the same as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        //pause gif
        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Called from either timer's onFinish. It clears the bar, plays the whistle and voice cue if
     * those settings are on, then replaces this screen with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // reproducir pito
        if (sharedPref.getBoolean("pito",true)){
            // The "pito" preference defaults to true, so the whistle plays unless the user turned
            // it off.
            SoundPool.playWhistle(getApplicationContext());}
        // reproducir voz
        if (sharedPref.getBoolean("voz",true)){
            String stop;
            String pausen;
            stop="";
            pausen="";
            String wpause=getResources().getString(R.string.pausa);
            pausen=wpause;
            String text = ejercicioNext;
            ttsManager.initQueue(stop+pausen+text);}
        // start activity intermision
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * A wrapper whose constructor builds, wires and shows the dialog. The object keeps no state,
     * and the Dialog lives on through its listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be closed with back or an outside tap, which leaves the
            // exercise paused the same way the close icon does.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)

                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and the ones below it in the same task,
                    // then the routine's start screen C5N1E5 is opened fresh.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C5N1E5.class));

                    // ad on sair de la rutina

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else { //ads
                    // Reached only when the monthly flag is false; if no ad has finished loading,
                    // show() displays nothing.
                    mInterstitialAd.show();
                    }


                    // Marks the countdown as abandoned, so onStop does not set resumeOnStart for
                    // this finishing activity.
                    isCanceled = true;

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

    /**
     * Loads the bottom banner with a request built with a test-device id; the listener callbacks
     * are empty, so load and close events have no effect here.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //for dummy device
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events
        // for your banner ad.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {

            }

        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy calls follow the activity lifecycle; the null
        // check guards against a layout without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Starts loading in the background; the ad is shown only later, from the close dialog's
        // exit button.
        mInterstitialAd.loadAd(adRequest);
    }
    // end Ads  * * * * * * * * * * * * * * * * * * * * * * * * * * * *


}
