/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF read from assets, and draws a 20-second countdown on a text view and a rotated progress bar.
 * Click handlers and lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields:
 * setting either flag makes the running timer cancel itself on its next tick, and the continue
 * button builds a fresh timer from timeRemaining. When time runs out, or the user taps the left or
 * right arrow, the activity starts P6 or P5 and finishes itself. Spoken cues and a whistle follow
 * the "voz" and "pito" default preferences, while ads follow subscription flags kept in a separate
 * preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.Clase6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.DialogInfoClases6Nivel1Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref; it is separate from the default preferences in sharedPref,
     * which hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built in setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Filled once in onCreate; ejercicioNext is the name spoken when moving forward, either by the
     * right arrow or when the countdown ends.
     */
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    // Tiempo regresivo en segundos
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While this flag or isCanceled is true, the active timer cancels itself on its next tick;
     * only the continue button clears both flags.
     */
    private boolean isPaused = false;
    /**
     * Set by the left and right arrows and by the exit button of the close dialog, marking that
     * the screen is being left rather than paused.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with neither flag set; continue starts its
     * new timer from this value. It stays 0 until that first live tick, so a continue before then
     * builds a timer of length zero.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by each continue press; onStop cancels whichever timer is current at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart replays the continue click
     * and the countdown picks up from timeRemaining.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is private mode; the application context is used, so every call here opens the same
     * PREF_FILE store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user without a saved flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the write has finished.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bloquear pantalla a portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // insert layout
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // get info clases
        final ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // start infoClases button
        infoClases.setOnClickListener(new View.OnClickListener() {
            // Pauses the GIF and the countdown before the info dialog opens; nothing here clears
            // isPaused, so the countdown stays paused until continue is tapped.
            @Override
            public void onClick(View v) {
                // detener gif
                gifImageView.stopAnimation();
                // show info clases
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno3(M5.this);
            }
        });

        // The name, description, GIF asset and video identifier of this exercise are fixed here,
        // along with the next exercise's name used by the forward announcements.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // get image
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // get textViews
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        // get gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view; if the asset
        // cannot be opened the exception is ignored, so there is no animation but the timer still
        // runs.
        try {
            byte[] data = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(data);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the anonymous listener below can capture them and pass them as extras
        // to DetailActCls.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // put icon exercise
        ImageView imgIconEjer = (ImageView) findViewById(R.id.ejer5);
        imgIconEjer.setImageResource(R.drawable.ic_tool_8);

        // click on info
        LinearLayout infoEjer = (LinearLayout) findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // With isPaused already set, onStop sees no running countdown and does not arrange
                // a resume, so after the detail screen the user must tap continue.
                isPaused = true;
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M5.this);

        // duracion de la cuenta regresiva en segundos
        duration = Integer.parseInt("20");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides the branch: true hides the banner, false loads an ad into
        // it.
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

        // continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining rather than duration, and cancels the timer still
                // held so it stops before the new one starts. Example: paused with 12,340 ms left,
                // the new timer runs 12,340 ms and its first tick shows 12.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // reanudar cuenta regresiva
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The timer cancels itself on the first tick, at most 100 ms later, after
                        // isPaused or isCanceled is set. timeRemaining keeps the value from the
                        // last live tick, which is where the next resume starts.
                        if (!isPaused && !isCanceled) {
                            // actualizar TextView, ProgressBar y timeRemaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Turns remaining milliseconds into a percent of the full length: with
                            // duration 20 the divisor is 200, so 15,000 ms left gives 75 and 150
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The preference defaults to true, so the resume cue is spoken unless voice has
                // been turned off.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the running timer sees it on its next tick and
                // cancels itself, which leaves timeRemaining at the last value shown.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        // previous exercise
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener el temporizador actual
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // detener el temporizador actual
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown and shows the close dialog; closing the dialog leaves the
                // countdown paused until continue is tapped.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        //Share Click
        ImageView shareImg = findViewById(R.id.buttonShare);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the system chooser opens with a plain-text share intent.
                gifImageView.stopAnimation();
                isPaused =true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // rotar el ProgressBar 180 grados
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the 180-degree rotation the bar drains from the opposite end as progress falls from
        // full to zero.
        progressBar.setRotation(180);

        // inicializar TextView para mostrar el tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        // iniciar TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // iniciar cuenta regresiva
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // actualizar TextView, ProgressBar y timeRemaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Uses the application context; the listener below sends a fresh load request after every
        // close of the ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Set the adUnitId (defined in values/strings.xml)
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Load a new interstitial when the ad is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load is requested here, so an ad may be ready by the time the close dialog's
        // exit button calls show.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // The GIF restarts on every start. If onStop interrupted a running countdown, the continue
        // click is replayed, which clears both flags, builds a new timer and speaks the resume
        // cue.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused or
        // being left stays stopped on return. Calling cancel here stops ticks at once instead of
        // waiting for the next tick to notice the flag.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it pauses and shows the same close dialog as the close
     * button, and super is never called.
     */
    public void onBackPressed(){
        // new dialog
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //cerrar dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows a borderless, transparent, untitled dialog, so creating
         * the object is all that callers do. The close and continue buttons only dismiss it, which
         * leaves the countdown paused.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrarB = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirB = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarB = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrarB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, and then Clase6Nivel1Entreno3 is started fresh. The
                    // interstitial is shown unless the monthly flag is set, and isCanceled stops
                    // the timer for good.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno3.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });
            continuarB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reached from either timer's onFinish. It zeroes the bar, plays the whistle and the voice cue
     * according to "pito" and "voz" (both default on), then opens P6 and finishes, the same route
     * as the right arrow.
     */
    private void onCountdownFinish() {
        // cuando finaliza la cuenta regresiva
        // reinicia la barra de progreso y anuncia el siguiente ejercicio
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)){
            // reproducir el sonido del silbato
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        // Redirigir a P6
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner requests carry the test device ID, and the listener callbacks here do nothing.
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(deviceId)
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

    //To resume the banner when activity is resumed
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, so resume, pause and destroy
        // run on a hidden banner as well.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //To pause the banner when activity is paused
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A new request is built on each call; it is called once from onCreate and again from the
     * interstitial's onAdClosed.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(deviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
