/*
 * Runs one timed exercise screen: it shows an animated GIF and text for a single exercise, counts
 * down a fixed duration on a progress bar and a number, and speaks or whistles at key moments when
 * the default shared preferences "voz" and "pito" allow it. A CountDownTimer created in onCreate
 * drives the countdown. The pause, info, share and close controls set isPaused, which makes the
 * next tick cancel that timer, while timeRemaining keeps the last ticked value so the play button
 * can start a fresh timer from there. Subscription flags in the "MyPrfDB" preference file decide
 * whether the bottom banner loads and whether an interstitial shows when the close dialog exits to
 * Clase9ActivityEntreno8. The left control leaves for Pause_24.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    /**
     * Passed as a test device to both ad requests below, for the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    /**
     * The four exercise values are set once in onCreate and handed to DetailActCls as intent
     * extras when the info area is tapped.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * The exercise length in seconds. It sets the first timer's length and the divisor that scales
     * progress.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Every tick of either timer reads isPaused and isCanceled. If either is true, the timer
     * cancels itself instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisUntilFinished of the last tick that ran, and it is the start value for the
     * timer the play button builds. It stays 0 until the first tick, so pressing play before then
     * builds a timer of 0 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    /**
     * Building an instance shows the dialog at once; the instance itself is never used afterwards.
     * The close icon and "continue" only dismiss it and leave isPaused as the caller set it, so
     * the timer stays stopped until play is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buts = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button butcon = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // When the monthly flag is false the interstitial is shown as the activity leaves.
            // When the monthly flag is true no ad is shown, whatever the biyearly and yearly flags
            // hold, because their reads only return values.
            buts .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finish so that a tick already queued cancels the timer instead of
                    // writing to views that are going away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            butcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This is a separate file from the default shared preferences that
        // hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item){
        // A missing key reads as false, so a device with no stored purchase counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }


    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        final ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try{
            // On IOException the catch does nothing, so the screen runs without the GIF animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }

        // Copies captured by the info listener, so it sends the values as they stand at this
        // point.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Stops the GIF and sets isPaused, so the countdown cancels itself on its next tick while
        // DetailActCls is in front.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                Intent intent =  new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_tool_8);

        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds. At a 100 ms tick interval this gives about 350 ticks for a full run.
        duration = Integer.parseInt("35"); /* DURACION DE EJERCICIO */

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown by the same flag. Resuming needs the play button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity24.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // With the monthly flag true the banner is hidden, and the nested checks only repeat that.
        // With it false the banner is loaded. The biyearly and yearly flags alone never hide it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        // Builds a new timer from timeRemaining instead of restarting the old one, because a
        // CountDownTimer cannot continue once cancel has run.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer and starts a new one rather than resuming it.
                long timeCountInMilliSeconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //cancel the timer
                            cancel();
                        } else {
                            long remaining = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(remaining));
                            // The progress runs from 100 down to 0 over the full duration: with
                            // duration 35, 35000 / (35 * 10) = 100 at the start and 17500 / 350 =
                            // 50 halfway. After a resume it continues from the same scale, not
                            // from 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                // A missing "voz" key reads true, so speech is on by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoToRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(proximoToRead);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels on its next tick, within about 100 ms, and
        // timeRemaining keeps the last value for resuming.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoToRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(proximoToRead);
                }
                isPaused = true;
            }
        });

        ImageView anterior = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops, speaks the pause string followed by the exercise
        // name, then switches to Pause_24 with no transition animation and closes this screen.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximoToRead = getResources().getString(R.string.pausa);
                    proximoToRead += ejercicioName;
                    ttsManager.initQueue(proximoToRead);
                }
                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Hidden, so no forward step is offered from this screen.
        siguiente.setVisibility(View.GONE);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the close dialog and pauses the timer. The dialog decides whether to leave or
        // stay.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina;
                dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and the GIF, then offers a plain-text share through the system
        // chooser. Returning does not resume the timer.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so the shrinking
        // progress drains in the flipped direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The button listeners above call ttsManager, but they can only run after onCreate
        // returns, by which point this line has set it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long timeCountInMilliSeconds = duration*1000;
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                    long remaining = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(remaining));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, without waiting for play.
        countDownTimer.start();

        // The listener loads a fresh interstitial after each one closes, and the first load is
        // requested right away, so an ad can be ready when the exit button is used.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina;
        dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by both the first timer and the one built by play. It clears the bar, shows the end
     * text, stops the GIF, then plays the whistle and speaks the end string, each only when its
     * preference is on (both default to true).
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String proximoToRead = getResources().getString(R.string.end);
            ttsManager.initQueue(proximoToRead);
        }
    }

    /**
     * The request marks DEVICE_ID as a test device. The listener set in onCreate calls this again
     * after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Only called when the monthly flag is false. The listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {
            }

            @Override public void onAdClosed() {
            }
        });
    }

    /**
     * mBottomBanner is assigned in onCreate whether or not it loads an ad, so the banner is
     * resumed even when it is hidden.
     */
    @Override public void onResume() {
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
