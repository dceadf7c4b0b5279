/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF read from assets,
 * and a 40-second countdown with a progress bar, speaking cues and playing a whistle according to
 * the default preferences "voz" and "pito". Click handlers never stop the timer directly. They set
 * the shared isPaused or isCanceled flags, the running timer's next tick sees them and cancels
 * itself, and timeRemaining keeps the last time shown so Continue can build a fresh timer from it.
 * Subscription flags in the MyPrfDB preferences file decide whether the bottom banner and the
 * interstitial on exit are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * These exercise values are set once in onCreate and are later copied into the extras sent to
     * the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Subscription flags are read from this private file, while voice and whistle settings come
     * from the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds, fixed at 40 in onCreate; it also scales progress, since
     * duration * 10 is the divisor turning milliseconds into a percentage.
     */
    private int duration;// The duration of the countdown, in seconds
    private ProgressBar progressBar; // The progress bar
    private TextView textView;    // The TextView is used to display text
    private boolean isPaused; // boolean flag to check within in the state of CountDownTimer; onTick or in onFinish
    /**
     * Set by the left arrow and the exit button; like isPaused it makes the next tick cancel the
     * timer, and Continue clears both flags.
     */
    private boolean isCanceled;
    /**
     * Written only by ticks that are not paused, so it holds the last millisUntilFinished shown;
     * it stays 0 until the first such tick.
     */
    private long timeRemaining; // Storage for remaining time when timer is paused
    private CountDownTimer countDownTimer;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never saved, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String item)
    {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item,false);
    }

    public void saveSubscribeItemValueToPref(String item,boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes the flag synchronously before returning.
        editor.putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing through the flag makes the running timer cancel itself on its next tick
                // while the info dialog is open; only Continue starts it again.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel1Entreno5 dialog = new DialogInfoClases5Nivel1Entreno5(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // Asset file name used both for the inline animation and as the "gif" extra of the detail
        // screen.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Objetivo del ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //******************************************************************************************
        //Obtener ejercicio a partir de un gif en assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream gifStream = null;
        try {
            // The whole asset is read into a byte array because GifImageView takes the GIF as
            // bytes rather than as a stream.
            gifStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //******************************************************************************************

        final String titu = ejercicioName;
        // Final copies of the fields so the anonymous click listener below can capture them.
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout ayuda = (LinearLayout) findViewById(R.id.info);
        ayuda.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                // The countdown is paused before the detail screen opens, so time does not run out
                // while the user reads; returning does not resume it.
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView img = (ImageView) findViewById(R.id.ejer15);
        img.setImageResource(R.drawable.ic_tool_8);

        // Obtener sonido y tiempo
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is a fixed string parsed to 40, which gives a 40000 ms countdown further
        // down.
        String sTime = "40";
        duration = Integer.parseInt(sTime);

        //Anuncio inferior (AdView)
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides which branch runs: when it is true the banner is hidden,
        // and when it is false the banner is loaded. The inner checks only repeat the hiding.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts the animation and clears both flags so the new timer's ticks
                // update the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // When the button Continue was clicked, re-create the countdown timer with the time remaining and start it
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from writing to the
                    // same text and progress views.
                    countDownTimer.cancel();
                }
                // The new timer counts down from the saved time: paused at 23400 ms, it resumes at
                // 23400 with ticks every 100 ms, so the display shows 23 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Initiate the loop inside the onTick() and check whether
                        //the CountDownTimer has been paused or not
                        if (isPaused || isCanceled) {
                            // If we have called the Pause method then
                            // cancel the CountdownTimer and save the remaining time.
                            // When we recreate the timer back we want to include this time.
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Set current progress to progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 23400 ms gives 58 after integer truncation.
                            progressBar.setProgress(progress);
                            // We have removed a second from the total time.
                            // Include this in the total duration.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on by default; only a stored false for "voz" silences them.
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz reanudar
                    String sdescanso = getResources().getString(
                            R.string.sn_weiter);
                    ttsManager.initQueue(sdescanso);
                }
            }
        });

        // Pause only sets the flag and announces it; the timer cancels itself on its next tick,
        // and timeRemaining keeps the value needed to resume.
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //Voz en pausa
                    String sdescanso = getResources().getString(
                            R.string.sn_pause);
                    ttsManager.initQueue(sdescanso);
                }
                isPaused = true;
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops on its next tick even though the activity
                // is about to finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    //Siguiente ejercicio
                    String pause = getResources().getString(
                            R.string.pausa);
                    String ejercicionombre = ejercicioName;
                    // The spoken text is the pause string followed directly by the exercise name.
                    ttsManager.initQueue(pause + ejercicionombre);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0 for both animations switches between the two screens without a
                // transition.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so Back on P15 does not
                // return here.
                finish();
            }
        });
        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        // This screen offers no forward arrow, only the way back to P15.
        buttonAdelante.setVisibility(View.GONE);

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog is shown, and the timer is paused while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = (ImageView) findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share action sends plain text through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Set the time of the timer.
        // Recall the duration is an integer in seconds.
        // Convert it to milliseconds (duration * 1000) to work with the Timer
        long millisInFuture = duration * 1000;
        // Another variable in milliseconds.
        // It is the interval by the timer to countdown.
        long countDownInterval = 100;
        // The progress bar and its traveling dot indicator.
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotate the ProgressBar 180 degree
        progressBar.setRotation(180);
        // The Text resource that displays the remaining seconds.
        textView = (TextView)findViewById(R.id.timer);
        // The click handlers above use ttsManager only when clicked, which happens after onCreate
        // returns, so creating it here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Start the CountDown Timer with the predetermined timer and interval arguments
        countDownTimer = new CountDownTimer( millisInFuture, countDownInterval ){

            // Same tick logic as the Continue timer: a set flag cancels the timer, otherwise the
            // seconds, the progress and timeRemaining are updated.
            @Override
            public void onTick(long millisUntilFinished) {
                // Initiate the loop inside the onTick() and check whether
                //the CountDownTimer has been paused or not
                if (isPaused || isCanceled) {
                    // If we have called the Pause method then
                    // cancel the CountdownTimer and save the remaining time.
                    // When we recreate the timer back we want to include this time.
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Set current progress to progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // We have removed a second from the total time.
                    // Include this in the total duration.
                    timeRemaining = millisUntilFinished;
                }
            }

            // Actions went the timer ends. The progress bar is intitialized to 0 progress
            @Override
            public void onFinish()
            {
                // Called only when the full time elapses without a cancel, since a cancelled timer
                // does not reach onFinish.
                onCountdownFinish();
            }
        };
        // All methods of the CountdownTimer is defined. We start the timer.

        countDownTimer.start();

        //Anuncio intersticial entre actividades
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an interstitial is closed a new one is requested so the next exit has an
                // ad ready.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user leaves through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the activity's visibility: it restarts on start and stops on stop,
        // whatever the timer state is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close icon and
        // pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * End-of-exercise handling: progress goes to 0, the end string replaces the seconds, and the
     * GIF stops. The whistle ("pito") and the spoken end text ("voz") each default to on.
     */
    private void onCountdownFinish()
    {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            //Voz
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Building an instance builds and shows the dialog in its constructor; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina (Context context)
        {
            final Dialog dialog = new Dialog(context);
            // No title and a transparent window background let the dialog_cerrar_rutina layout
            // define the whole look.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, Back or a tap outside dismisses the dialog, and the countdown
            // stays paused until Continue on the screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses the dialog; it does not resume the timer.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and the ones below it in the task before
                    // C5N1E5 is started as the new screen.
                    finishAffinity();
                    startActivity(new Intent(M15.this.getApplicationContext(), C5N1E5.class));
                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // only when it is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any timer still running cancel itself on its next
                    // tick instead of updating the views of a closing screen.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue in the dialog only dismisses it; the countdown resumes only through
                    // the on-screen Continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing the banner changes nothing on
        // this screen.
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
        if (mBottomBanner != null) {
            // The banner is paused and resumed together with the activity, so it does no ad work
            // while the screen is in the background.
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
        // Cancelling here keeps the timer from calling onTick or onFinish on views of a destroyed
        // activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Same test-device request as the banner, used for every interstitial load.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
