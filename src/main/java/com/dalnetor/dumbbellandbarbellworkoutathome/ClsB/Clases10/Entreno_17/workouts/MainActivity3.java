/*
 * Runs one timed exercise screen: it shows the exercise name and a looping GIF from assets, counts
 * down 35 seconds on a text view and a progress bar, and speaks or whistles according to the "voz"
 * and "pito" default preferences. The countdown is never paused in place; setting isPaused or
 * isCanceled makes the next tick cancel the timer, and continuar builds a fresh timer from
 * timeRemaining. The left arrow, the right arrow and the end of the countdown each replace this
 * screen with a pause screen, while the close dialog returns to the routine list. Ads are shown
 * unless a subscription flag in MyPrfDB is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Preference file holding the subscription flags; it is a different store from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB" ;
    /**
     * Sent as a test device with every banner and interstitial request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preferences
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Checked by every tick: while true, the next onTick cancels the running timer instead of
     * updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick still in flight cancels the timer rather than
     * drawing.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stopped a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A key that was never written reads as false, so a user with no stored flags counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean status) {

        // commit() writes synchronously on the calling thread; its boolean result is not used.
        getPreferenceEditObject().putBoolean(key, status).commit();

    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The name is shown as the title, passed to the detail screen and spoken when going back
        // with the left arrow.
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        // Spoken after the pause prompt when moving forward, whether by the right arrow or by the
        // countdown ending.
        ejercicioNext = getResources().getString(R.string.barra_m9_6);

        ImageView imageViewUsr = (ImageView) MainActivity3.this.findViewById(R.id.image);
        imageViewUsr.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The GIF is read fully into memory, because GifImageView takes raw bytes rather than
            // a stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below capture the values when it builds the detail
        // intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout Info = (LinearLayout) findViewById(R.id.info);

        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Pausing here stops the countdown at its next tick; returning from the detail
                // screen does not resume it, so the user must press continuar.
                isPaused = true;

                Intent myintent = new Intent(MainActivity3.this, DetailActCls.class);
                myintent.putExtra("titulo", title);
                myintent.putExtra("desc", desc);
                myintent.putExtra("gif", gif);
                myintent.putExtra("video", video);

                startActivity(myintent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; onCreate multiplies it by 1000 for the first timer, and each
        // tick divides by duration * 10 for the bar.
        String time = "35";

        duration = Integer.parseInt(time);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is enough to show it; the timer stays paused after it
                // closes.
                new DialogInfoSuperSet(MainActivity3.this);

            }
        });


        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three plans hides the banner; only when all three flags are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else {
            setUpBottomBanner();

        }


        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so two timers never tick into the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the time left; for example, pausing at 20000 ms and
                // resuming gives a 20-second timer, still measured against the full duration for
                // the bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the bar reaches 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every unpaused tick so that a later pause can resume from
                            // this point.
                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }


                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_weiter);

                    // The spoken prompt follows the preference "voz", which defaults to on when
                    // never set.
                    ttsManager.initQueue(pausa);
                }

            }
        });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausa);
                }


                // Only the flag is set; the timer itself is cancelled by its own next tick.
                isPaused = true;


            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused, so onStop will not mark the countdown for
                // resuming while the activity is closing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;

                    ttsManager.initQueue(pausa + name);
                }

                // The left arrow goes to Pause_3 and the right arrow goes to Pause_4; both skip
                // the transition animation and finish this activity so it does not stay on the
                // back stack.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                MainActivity3.this.finish();

            }
        });




        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;

                    // The prompt names the following exercise, the same phrase spoken when the
                    // countdown ends on its own.
                    ttsManager.initQueue(pausa + name);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(intent);
                MainActivity3.this.overridePendingTransition(0, 0);
                MainActivity3.this.finish();


            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The routine is only left if the user confirms in the dialog; otherwise
                        // the timer stays paused.
                        new DialogCerrarRutina(MainActivity3.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link through the system chooser; the countdown is paused
                // while the share target is open.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Rotate  the color bar.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech Init
        ttsManager = new TTSManager();
        // The button listeners above use ttsManager only when clicked, which happens after this
        // assignment.
        ttsManager.init(this);

        // The first timer runs the full 35000 ms and ticks every 100 ms, so the display is
        // refreshed about ten times a second.
        countDownTimer = new CountDownTimer(duration*1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }


        };

        countDownTimer.start();


        // Preparando los ANUNCIOS de interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded in advance so it can be shown when the user confirms leaving
        // the routine.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // A fresh ad is requested each time one closes, so another one is loading for a
                // later show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // This restarts the animation. A countdown paused by onStop resumes; one the user paused
        // stays paused until continuar is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Performing the continuar click rebuilds the timer from timeRemaining, speaks the
            // resume prompt and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so a user pause survives
        // going to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, because ticks may not be
            // delivered while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave at once; it opens the same confirmation as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /*
     *
     * Clase Cuadro de Dialogo
     *
     */

    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog right away; no reference to it is kept.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNo = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              // Dismissing leaves isPaused set, so the exercise stays paused until
                              // continuar.
                              dialog.dismiss();
                          }
                      }
            );

            // si
            buttonSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The routine screen is started before the interstitial is shown, and this
                    // activity then finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno17.class));


                    // Subscribers of any plan get no interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as finished, so a pending tick cancels it and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // no
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Reached only from a timer's onFinish, and so only when the timer ran to its end without
     * being cancelled.
     */
    private void onCountdownFinish() {

        // Ticks stop before zero, so the bar is cleared here by hand.
        progressBar.setProgress(0);

        // "pito" controls the whistle separately from "voz"; both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            // play the sound
            SoundPool.playWhistle(MainActivity3.this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String pausa = getResources().getString(R.string.pausa);
            String name = ejercicioNext;

            ttsManager.initQueue(pausa + name);
        }

        // The natural end goes to the same Pause_4 screen as the right arrow.
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Sets up the bottom AD
     */
    private void setUpBottomBanner() {

        // Built only for users with no subscription, as decided in onCreate.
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

    /**
     * These lifecycle methods forward to the banner so it pauses while the activity is in the
     * background and is released when it is destroyed.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }


    /**
     * ANUNCIOS
     */

    private InterstitialAd mInterstitialAd;

    /**
     * Called once from onCreate and again whenever an interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
