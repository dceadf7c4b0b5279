/*
 * Runs one timed interval of a workout sequence: it shows the exercise's title and its looping
 * GIF, counts down ten seconds on a text label and a progress bar, then plays a whistle, speaks
 * the exercise name and jumps to M2. Pause, continue, skip, info, share and close buttons all go
 * through the shared flags isPaused and isCanceled. A running CountDownTimer checks those flags on
 * every tick, and continue builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and resume across the activity going to the background. Ads are loaded
 * only when the subscription flag kept in the MyPrfDB preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait activity whose layout, timer and listeners are all set up in onCreate; the other
 * lifecycle methods only pause, resume or release what onCreate created.
 */
public class P2 extends AppCompatActivity {

    /**
     * Passed to every AdRequest builder here as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Interval length in seconds; it sets both the timer total (duration * 1000 ms) and the
     * progress divisor (duration * 10).
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by pause, info, share, close, back and the skip buttons; a running timer sees it on its
     * next tick and cancels instead of updating.
     */
    private boolean isPaused = false;
    /**
     * Set only by the skip buttons and the exit button, so the timer stops and onStop won't
     * arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining millisecond count seen while running; continue restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running timer; onStart clears it and simulates a continue
     * click.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when skipping back, and ejercicioName when moving forward or
     * finishing.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;

    //Ad code
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    /**
     * Missing keys read as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    /**
     * Builds the whole screen and starts the first countdown immediately; the order matters
     * because the timer's callbacks use textView, progressBar, sharedPref and ttsManager, which
     * are all assigned above the timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only isPaused is set here; the timer cancels on its next tick and resumes only
                // when continue is pressed.
                new DialogInfoClases5Nivel2Entreno10(P2.this);
            }
        });


        //SET EJERCICIO------------------------------------------------------------------------------------------------------------------------------------------------------------

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; if the asset can't be opened, the
        // exception is swallowed and the countdown still runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //
        }

        ImageView imageEjercicios = findViewById(R.id.ejer2);
        imageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colour with colorRojo.
        imageEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagenNivel = findViewById(R.id.image);
        imagenNivel.setImageResource(R.drawable.clases_05);

        // Opens DetailActCls with the exercise's title, description, GIF asset name and video id
        // as extras, pausing the countdown first.
        LinearLayout linearInfo =  findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(P2.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);

                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                P2.this.startActivity(myIntent);
            }
        });


        // Only the monthly flag decides here: when it's true the banner is hidden, whatever the
        // other two flags hold, and setUpBottomBanner is never called, so no banner ad is
        // requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check if user is subscribed
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Hide ads for paid user
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Display ads for free user
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Preference Manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Interval duration in seconds
        duration = Integer.parseInt("10");

        //Setup countdown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that, as progress falls, the bar drains toward the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //set up voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Create Timer to run every 0.1 secs
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time to a percentage of the interval: with duration 10 the
                    // divisor is 100, so 7300 ms gives progress 73 and the label shows 7300 / 1000
                    // = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                //Play whistle sound when count down is finished
                Boolean pito = sharedPref.getBoolean("pito",true);
                    if (pito){
                    SoundPool.playWhistle(getApplicationContext());
                     }

                Boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                     }

                //Reset progress bar
                progressBar.setProgress(0);

                //Start next screen
                Intent myIntent = new Intent(P2.this, M2.class);
                P2.this.startActivity(myIntent);
                P2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from M2 won't return into the sequence.
                P2.this.finishAffinity();
            }
        }.start();


        //Close button for immediate close
        ImageView imageButton = findViewById(R.id.buttonClose);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The constructor builds and shows the dialog by itself, so the returned instance
                // isn't needed.
                DialogCerrarRutina dialog = new P2.DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Compartir button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link through the system chooser; the countdown is paused
                // first and stays paused on return until continue is pressed.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //Continue button o reset timer
        ImageView ib2 = findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining instead of resuming the old timer: any
        // existing timer is cancelled first, so only one timer ever updates the view. onStart also
        // triggers this listener, so the spoken continue prompt plays on that path too.
        ib2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The progress divisor still uses the full duration, so a restart from 4200 ms
                    // resumes the bar at 42 rather than at 100.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        Boolean pito = sharedPref.getBoolean("pito",true);
                        if (pito){
                            SoundPool.playWhistle(getApplicationContext());
                        }

                        Boolean voz = sharedPref.getBoolean("voz",true);
                        if (voz){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P2.this, M2.class);
                        P2.this.startActivity(myIntent);
                        P2.this.overridePendingTransition(0, 0);
                        P2.this.finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa button
        ImageView pauseButton = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the last running tick.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Skip back button
        ImageView ib = findViewById(R.id.left);
        ib.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both flags are set so the running timer cancels on its next tick and onStop,
                // which runs as this activity is replaced, won't set resumeOnStart.
                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); }

                //Start previous sequence
                Intent myIntent = new Intent(P2.this, M1.class);
                P2.this.startActivity(myIntent);
                P2.this.overridePendingTransition(0,0);
                // Unlike the timer's finish path, a skip uses finish(), so only this activity is
                // closed.
                P2.this.finish();
            }
        });

        //skip forward button
        ImageView ib3 = findViewById(R.id.right);
        ib3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz",true);
                if (voz){
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }

                //Start next sequence
                Intent myIntent = new Intent(P2.this, M2.class);
                P2.this.startActivity(myIntent);
                P2.this.overridePendingTransition(0,0);
                P2.this.finish();
            }
        });

        //Interstitial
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

    /**
     * The GIF restarts every time the screen becomes visible, even when paused; the countdown
     * resumes only when onStop had paused a running timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A timer counts as running only when neither flag is set; it is cancelled here, and
     * timeRemaining holds the point to resume from.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the same close dialog as the close button instead of leaving, and pauses the
     * countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new P2.DialogCerrarRutina(P2.this);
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
     * Loads the banner once; both listener callbacks are empty, so load and close events trigger
     * nothing.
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

    /*  Dialog Cerrar Rutins  */
    private class DialogCerrarRutina {
        /**
         * Close and continue only dismiss the dialog, so the countdown stays paused until the
         * activity's continue button is pressed; exit is the only choice that leaves the workout.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ib1 = dialog.findViewById(R.id.buttonCerrar);
            Button ib2 = dialog.findViewById(R.id.buttonSalir);
            Button ib3 = dialog.findViewById(R.id.buttonContinuar);

            ib1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ib2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // INTENT A LA PAGINA PRINCIPAL DE CADA CONTENIDO ---- SALIR DEL ENTRENO ----
                    P2.this.finishAffinity();
                    // finishAffinity is called before starting C5N2E10, so the new activity is
                    // launched from an activity that is already finishing.
                    P2.this.startActivity(new Intent(getApplicationContext(), C5N2E10.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks for the other two flags do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Hide ads for paid user
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //Display ads for free user
                        mInterstitialAd.show();
                    }
                    // Marks the interval as cancelled so onStop won't set resumeOnStart while the
                    // activity closes.
                    isCanceled = true;
                }
            });

            ib3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // setCancelable(true) lets back or an outside touch dismiss the dialog too, with the
            // countdown still paused.
            dialog.show();
        }
    }

    //Banner lifecycle
    @Override
    public void onResume() {
        // Passes the activity lifecycle on to the banner; the null check covers a failed view
        // lookup.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses banner activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
