/*
 * A ten-second rest screen between two workout steps. It counts down on a reversed progress bar
 * while an exercise animation from the assets loops. When time runs out it whistles and/or speaks
 * the next exercise name, depending on the "pito" and "voz" preferences, then opens MainActivity6
 * and closes the task below it. Every button and lifecycle callback shares the pause state in
 * isPaused, isCanceled and timeRemaining: ticks cancel the running timer once a flag is set, and
 * the continue button builds a fresh timer from timeRemaining. A bottom banner and an interstitial
 * are used only while the monthly subscription flag stored in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Private preference file holding one boolean per subscription SKU, read by
     * getSubscribeItemValueFromPref and written by saveSubscribeItemValueToPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built here, for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Pause length in seconds. It also scales the progress value: millisUntilFinished / (duration
     * * 10) turns the remaining milliseconds into a value from 100 down to 0.
     */
    private int duration;

    private SharedPreferences sharedPref;
    /**
     * The exercise shown and announced as coming next; ejercicio0Name is announced instead when
     * the user steps back to the previous screen.
     */
    String ejercicioName,ejercicioDesc, ejercicioGif,ejercicioVideo;
    String ejercicio0Name;


    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by any interruption (info, pause, close, share, back); the next timer tick sees it and
     * cancels the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so ticks stop and onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last processed tick; continue and onStart restart the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it froze a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
            SharedPreferences pref =
                    getApplicationContext().getSharedPreferences(PREF_FILE, 0);
            return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String iteamSku)
    {
        // A SKU that was never stored reads as false, so it counts as not subscribed.
        return getPreferenceObject().getBoolean(iteamSku, false);
    }

    public void saveSubscribeItemValueToPref(String skuItems, boolean value)
    {
        // commit() writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(skuItems, value).commit();
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Initialize of the portrait mode and call to XML
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_clase_ejercicio_superset);

            ejercicio0Name = getResources().getString(R.string.man_m1_2);
            ejercicioName = getResources().getString(R.string.barra_m1_1);
            ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
            ejercicioGif = "barra_m1_1.gif";
            ejercicioVideo = "0O0t3Ajkv4A";

            final TextView titulo = (TextView) findViewById(R.id.titulo);
            titulo.setText( ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            try {
                // Loads the whole GIF asset into memory. If the asset cannot be opened, the
                // exception is swallowed and the view simply shows no animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open( ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            ImageView altIco = (ImageView)findViewById(R.id.ejer6);
            altIco.setImageResource(R.drawable.ic_ejercicios);
            altIco.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView altImage = (ImageView)findViewById(R.id.image);
            altImage.setImageResource(R.drawable.clases_b_01);

            final String title = ejercicioName;
            final String desc = ejercicioDesc;
            final String gif = ejercicioGif;
            final String video = ejercicioVideo;

            final LinearLayout info = (LinearLayout) findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Stopping the animation and setting isPaused lets the countdown cancel itself
                    // on its next tick while the details screen is open; the user resumes it with
                    // the continue button.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent gotoinicio = new Intent(Pause_6.this, DetailActCls.class);
                    gotoinicio.putExtra("titulo", title); //Optional parameters
                    gotoinicio.putExtra("desc", desc); //Optional parameters
                    gotoinicio.putExtra("gif", gif); //Optional parameters
                    gotoinicio.putExtra("video", video); //Optional parameters
                    startActivity(gotoinicio);
                }
            });

            // Initialize of ads
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // The banner is hidden whenever the monthly flag is true, whatever the biyearly and
            // yearly flags hold. Otherwise a banner ad is requested.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            } else {
                setUpBottomBanner();
            }
            //ends of ads

            final TextView PAuse = (TextView) findViewById(R.id.textPausa);
            PAuse.setText(R.string.preparate);

            // Initialize of variable to seehow if the pito and voz are on/off
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Pause length in seconds
            duration = Integer.parseInt("10");

            // Initialize of time view and the duration time
            progressBar = findViewById(R.id.progressBar);
            // Rotating the bar by 180 degrees makes it drain from the opposite side as progress
            // falls.
            progressBar.setRotation(180);
            textView = findViewById(R.id.timer);

            //init text to speech engine
            ttsManager = new TTSManager();
            ttsManager.init(this);

            // 10 seconds gives 10,000 ms, counted down in 100 ms ticks.
            long milliseconds = duration * 1000;

            final ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
            infoClases.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    gifImageView.stopAnimation();
                    // Only the pause flag is set here, so the countdown stops on its next tick
                    // while the info dialog is in front.
                    isPaused = true;
                    DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_6.this);
                }
            } );

            // CountDown name
            countDownTimer = new CountDownTimer(milliseconds, 100) {
                public void onTick(long millisUntilFinished) {
                    // Pausing works by cancelling from inside a tick. Up to 100 ms after a flag is
                    // set, the timer stops and timeRemaining keeps the value from the last tick
                    // that ran.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Integer division on the long value: with duration 10 the divisor is 100,
                        // so 7,350 ms left gives progress 73.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                }

                // Reached only when the countdown runs out without being cancelled. The user's
                // sound and voice preferences both default to on when unset.
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        final String ejercicioName1 = ejercicioName;
                        ttsManager.initQueue(ejercicioName1);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity also closes the activities beneath this one in the task, so
                    // pressing back on MainActivity6 does not return to this pause.
                    finishAffinity();
                }

            }.start();


            final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
            buttonCerrar.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    // The dialog shows itself in its constructor, so creating it is enough.
                    // Pausing keeps the countdown from finishing behind it.
                    DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            } );

            final ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
            buttonshare.setOnClickListener( new View.OnClickListener()
            {
                public void onClick( View v )
                {
                    gifImageView.stopAnimation();
                    // Pausing stops the countdown from moving on to the next exercise while the
                    // share chooser is open.
                    isPaused = true;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));

                }
            } );

            final ImageView continuar = (ImageView) findViewById(R.id.continuar);
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Announces the resume by voice when the "voz" preference is on, then clears
                    // both flags so ticks update the screen again.
                    if (sharedPref.getBoolean("voz", true)) {
                        String musics = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(musics);
                    }
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // Resumes from the last tick's remaining time. For example, a pause at 4,200
                    // ms restarts a 4,200 ms countdown, and the progress bar continues from 42.
                    long milliseconds = timeRemaining;
                    // Cancels any timer still running, so that two timers never tick and finish at
                    // the same time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer, only started with the
                    // remaining time instead of the full duration.
                    countDownTimer = new CountDownTimer(milliseconds, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }
                        public void onFinish() {
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                final String ejercicioName1 = ejercicioName;
                                ttsManager.initQueue(ejercicioName1);
                            }
                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();
                }
            });

            final ImageView pausa = findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    // Pauses without cancelling; the continue button rebuilds the timer from
                    // timeRemaining.
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String  pause= getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                }
            });

            final ImageView left = (ImageView) findViewById(R.id.left);
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Both flags make the current timer cancel on its next tick and stop onStop
                    // from arming a resume. This uses finish() rather than finishAffinity(), so
                    // earlier activities stay in the task.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String ejercicio0Name1 = ejercicio0Name;
                        // Going back announces the previous exercise, ejercicio0Name, rather than
                        // the upcoming one.
                        ttsManager.initQueue(ejercicio0Name1);
                    }
                    final Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            final ImageView right = (ImageView) findViewById(R.id.right);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Skips the rest of the pause and jumps straight to MainActivity6, announcing
                    // the upcoming exercise.
                    isPaused = true;
                    isCanceled = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        final String nextname = ejercicioName;
                        ttsManager.initQueue(nextname);
                    }
                    final Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });

            //Initialize Interstitial
            mInterstitialAd = new InterstitialAd(getApplicationContext());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.isLoaded();
            // Requests a new ad after each one is closed, so another is ready the next time the
            // user exits a routine.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();

        }



    //Start the gif image
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Set only when onStop froze a running countdown. Clicking continue in code rebuilds the
        // timer from timeRemaining and speaks the resume phrase if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    //Stop the gif image
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is frozen. If the user had paused it, it stays
        // paused after returning, and a cancelled screen is not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back button opens the close-routine dialog instead of leaving
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the close-routine dialog and pauses
        // the countdown behind it.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Builds and shows the close-routine dialog inside its constructor, so callers only need to
     * create it. The X and continue buttons just dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonc = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button buttons = (Button) dialog.findViewById(R.id.buttonSalir);

            final Button buttonk = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to the level's class screen and shows the interstitial unless
                    // the monthly flag is true. Setting isCanceled stops the countdown and keeps
                    // onStop from arming a resume.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads a banner ad using the same test-device request as the interstitial; both listener
     * callbacks are left empty.
     */
    private void setUpBottomBanner() {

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
        // Forwards the activity's resume to the banner; onPause and onDestroy below forward pause
        // and destroy in the same way.
        super.onResume();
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
