/*
 * Runs one timed exercise step of a workout: it shows the exercise's title and an animated GIF
 * from the app assets, and counts down 35 seconds with a text readout and a progress bar. The
 * countdown is a CountDownTimer that stops itself on its next tick whenever isPaused or isCanceled
 * is set, and it saves the remaining time in timeRemaining so the continue button can start a new
 * timer from that point. When the time runs out, or the user taps an arrow, the screen optionally
 * whistles and speaks, then hands over to a Pause_5 or Pause_6 screen and finishes. Subscription
 * flags stored in MyPrfDB decide whether a banner ad is loaded and whether the exit dialog shows
 * an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {
    /**
     * Added as the test device to each AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private TextView textView;
    /**
     * Set by every button that stops the exercise; the running timer checks it on each 100 ms tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (arrows, exit), so a tick that is still pending
     * cancels instead of touching views.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Last remaining time in milliseconds seen by a running tick; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; this file holds only the subscription flags, while voice and whistle
     * settings come from the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {

        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {

        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        // ejercicioNext is read from the same string resource, so the spoken text for the next
        // exercise repeats this name.
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        ejercicioNext = getResources().getString(R.string.man_m1_4);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView clase = (TextView) findViewById(R.id.titulo);
        clase.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture the current exercise
        // data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imag5 = (ImageView) findViewById(R.id.ejer5);
        imag5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the timer; since isPaused is already true, onStop will
        // not arm resumeOnStart and the user must tap continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailClass = new Intent(MainActivity5.this, DetailActCls.class);
                detailClass.putExtra("titulo", titulo);
                detailClass.putExtra("desc", desc);
                detailClass.putExtra("gif", gif);
                detailClass.putExtra("video", video);
                MainActivity5.this.startActivity(detailClass);
            }
        });


        // Default preferences hold the user settings "voz" (spoken cues) and "pito" (whistle), and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; it feeds both the initial timer length and the progress
        // scaling.
        duration = Integer.parseInt("35");


        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity5.this);
            }
        });

        // subscribe
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored true the banner is hidden and no ad is requested;
        // otherwise setUpBottomBanner loads it.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers cannot tick at once and both
                // write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with the same tick logic as the first
                // timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Si se debe pausar o cancelar el tiempo, no seguir iterando
                        if ((isPaused) || (isCanceled)) {
                            cancel();
                        } else {
                            // Mostramos el número de segundos en el TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Vamos también actualizando la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarde el tiempo restante en caso de pausa
                            timeRemaining = millisUntilFinished;


                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();




                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    // ttsManager is only set near the end of onCreate, but click handlers run
                    // after onCreate returns, so it is not null here.
                    ttsManager.initQueue(sn);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                // Only the flag is set; the timer cancels itself on its next tick, within about
                // 100 ms, and timeRemaining keeps the last saved value.
                isPaused = true;

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before finish() so the running timer stops instead of
                // updating views or calling onCountdownFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(pausa+ejercicio);
                }

                // The left arrow goes to Pause_5 and the right arrow to Pause_6, both without a
                // transition animation, replacing this screen.
                Intent myIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(pausa+ejercicio);
                }

                Intent myIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });





        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is built and shown by its constructor; the timer stays paused
                // whichever dialog button is chosen, until continue is tapped.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share the store link
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");



                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it shrinks from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 s gives 35000 ms; ticks every 100 ms then show 35000/1000 = 35 and progress 35000/350
        // = 100, falling to 50 at 17500 ms.
        long millisInFuture = duration * 1000;


        // The first countdown starts as soon as the screen is created, and the pause state is
        // checked on every tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Si se debe pausar o cancelar el tiempo, no seguir iterando
                if ((isPaused) || (isCanceled)) {
                    cancel();
                } else {
                    // Mostramos el número de segundos en el TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Vamos también actualizando la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarde el tiempo restante en caso de pausa
                    timeRemaining = millisUntilFinished;


                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Inicialización y carga de un anuncio intersticial. Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested at once, so the next exit has an
        // ad ready.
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
        // The GIF is restarted whenever the activity becomes visible again, even if the timer
        // itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on continue restarts the timer from timeRemaining and plays the
            // resume voice cue, as a real tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is stopped and marked for resume; one that the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds, wires and shows the exit confirmation dialog in its constructor, using the enclosing
     * activity's state and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A ColorDrawable with color 0 is fully transparent, so only the layout's own shapes
            // are drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Returns to the workout's main screen; isCanceled is then set so any pending
                    // tick cancels before finish() tears this screen down.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));

                    // Loading and displaying an interstitial ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial appears only for users without the monthly flag; show()
                        // is called without checking whether an ad has loaded.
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
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    /**
     * Shared end step for both countdown timers: it clears the bar, plays the enabled cues, then
     * moves on to Pause_6 and closes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;

            // The localized "pausa" text and the next exercise name are joined with no separator
            // between them.
            ttsManager.initQueue(pausa+ejercicio);
        }
        Intent myIntent = new Intent(this, Pause_6.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        final String device_id = DEVICE_ID;
        // Builds one banner request tagged with the test device id and loads it into the view
        // found in onCreate.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(device_id).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner view is looked up in onCreate before any lifecycle callback here, so these
        // null checks guard only against an absent view.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // AdMob Interstitial Ad
    private void requestNewInterstitial() {
        final String device_id = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(device_id).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
