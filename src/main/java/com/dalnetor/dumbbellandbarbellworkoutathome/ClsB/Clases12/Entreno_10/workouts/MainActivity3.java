/*
 * Runs one timed exercise screen within a workout sequence. onCreate shows the exercise name, a
 * GIF read from assets and a 35-second countdown that starts at once, then wires play, pause,
 * previous, next, info, share and close controls. The countdown, the play button and
 * onStop/onStart share isPaused, isCanceled and timeRemaining, so a stopped timer cancels itself
 * on its next tick and a later restart begins from the stored remainder. When the countdown ends
 * or the user skips, the screen opens Pause_4, or Pause_3 for going back, and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds no exercise data beyond what onCreate hard-codes, so every other screen in the sequence
 * supplies its own values the same way.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    ///////////////Detalles del Ejercicio
    String ejercicioName;
    /**
     * Description, asset file name, following exercise and video id are set once in onCreate and
     * passed on by the info button or spoken on skip and finish.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Each call opens the same named file in MODE_PRIVATE, so the read and write helpers always
     * work on one store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    /**
     * A fresh editor is returned per call; a change persists only if the caller commits it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a device with no stored purchase is treated as
     * not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a following read in the same thread already sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait before it is inflated, so the views below are always
        // the portrait layout.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        // Must match a file name in the assets folder, since it is opened with getAssets() below.
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        ejercicioNext = getResources().getString(R.string.barra_m2_3);

        ImageView imageWorkout  = (ImageView) findViewById((R.id.image));
        imageWorkout.setImageResource(R.drawable.clases_b_09);

        /////// TITULO DEL EJERCICIO
        final TextView tituloEjercicio =  (TextView) findViewById((R.id.titulo));
        tituloEjercicio.setText(ejercicioName);

        /////////////////////// GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before animation starts; if the asset cannot be
        // opened the IOException is dropped and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ///////////////////////////VIDEO/INFORMACION
        final String finalTitu = ejercicioName;
        final String finalDes = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        ImageView image3 = (ImageView)findViewById(R.id.ejer3);
        image3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botonInfo = (LinearLayout) findViewById(R.id.info);

        // Opening the details screen stops the GIF and sets isPaused, so the running countdown
        // cancels itself on its next tick and waits for play.
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(MainActivity3.this, DetailActCls.class);
                detail.putExtra("titulo",finalTitu);
                detail.putExtra("desc",finalDes);
                detail.putExtra("gif",finalGif);
                detail.putExtra("video",finalVideo);
                startActivity(detail);
            }
        });
        /////////////////////////////////////////////////////////////



        ////SHARED PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //////TEMPORIZADOR CLASES
        String temporizador = "35";

        // Parsed as whole seconds; with "35" the first countdown runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(temporizador);

        //////////ImageView INFO CLASES/////////////////
        ImageView buttonInfo  = (ImageView) findViewById((R.id.buttonInfoClases));
        // Showing the info dialog pauses the workout the same way; closing it does not resume, the
        // user must press play.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity3.this);
            }
        });
        ///////////////////////////

        //////ANUNCIOS ADMOB
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility depends only on the monthlyId flag: when it is true every nested branch sets
        // the same GONE state, and when it is false the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE); //BottomBanner
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ////////////////////BOTON PLAY
        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining, the last value a tick stored, so a countdown paused at 12400
        // ms restarts at 12400 ms rather than the full duration.
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timerCountdownLong = timeRemaining;

                //INICIO FUNCION DEL COUNTDOWN
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerCountdownLong, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            // duration * 10 scales milliseconds to a 0–100 percentage: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progressPercentage =  (int)(((millisUntilFinished)/(duration*10)));
                            progressBar.setProgress(progressPercentage);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference gates spoken cues and defaults to true when unset.
                if(sharedPref.getBoolean("voz",true)) {
                    String toSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSay);
                }
            }
        });
        /////////////////////////////////////////////////////////////////

        ////////////////////BOTON PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer is cancelled by its own next onTick, at most about
        // 100 ms later, and timeRemaining keeps the last tick's value for play.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String toSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSay);
                }

                isPaused = true;
            }
        });
        ////////////////////////////////////////////////

        ////////////////////BOTON IZQUIERDA/ATRAS
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        // Setting isCanceled before leaving makes any pending tick cancel the timer, so it cannot
        // reach onFinish and open Pause_4 after this screen moved to Pause_3.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String toSay = getResources().getString(R.string.pausa);
                    toSay = toSay + ejercicioName;
                    ttsManager.initQueue(toSay);
                }

                Intent pausa3 = new Intent(MainActivity3.this, Pause_3.class);
                    startActivity(pausa3);
                    // A zero transition swaps screens without animation, and finish() removes this
                    // exercise from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
            }
        });
        ////////////////////////////////////////////////

        ////////////////////BOTON DERECHA/ADELANTE
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Skipping forward follows the same path as a finished countdown, announcing ejercicioNext
        // and opening Pause_4, but without the whistle.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String toSay = getResources().getString(R.string.pausa);
                    toSay = toSay + ejercicioNext;
                    ttsManager.initQueue(toSay);
                }

                Intent pausa4 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pausa4);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ////////////////////////////////////////////////



        /////Boton SALIR
        ImageView buttonClose  = (ImageView) findViewById((R.id.buttonClose));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the workout paused; choosing to continue in it only
                // dismisses, leaving the timer paused.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ///////////////////////////////////
        /////Boton Compartir
        ImageView buttonShare  = (ImageView) findViewById((R.id.buttonShare));
        // Shares a fixed plain-text message through the system chooser after pausing the workout.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        ///////////////////////////////////


        ///////////////////TEMPORIZADOR
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees; its progress value still falls from 100 toward 0
        // as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because onCountdownFinish and the buttons call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerCountdownLong = duration*1000;

        //INICIO FUNCION DEL COUNTDOWN
        countDownTimer = new CountDownTimer(timerCountdownLong, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText("" + millisUntilFinished / 1000);

                    int progressPercentage =  (int)(((millisUntilFinished)/(duration*10)));
                    progressBar.setProgress(progressPercentage);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        ////////////
        //////////////////ANUNCIO INTERSTITIAL/////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources, and the listener reloads after each close so a new
        // interstitial is requested for the next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id) );
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        ////////////////////////////////////////////////////////////////////


    }

    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Only a countdown that was running when onStop ran is resumed, by simulating a play press
        // that builds a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer already paused or cancelled is left alone, so resumeOnStart stays false and the
        // user must press play after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused means the countdown may be resumed by play; isCanceled means the screen is leaving
     * and any tick must stop for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Updated on every running tick; it is the start value the play button passes to a new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and cleared by onStart once it has
     * resumed it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the workout.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows its dialog entirely in the constructor, so creating an instance is enough
     * to display it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // with the workout still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving starts the workout list screen, shows an interstitial when the monthlyId
            // flag is false, and finishes this activity with isCanceled set.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno10.class));




                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show(); //ANUNCIO INTERSTITIAL ADS
                    }
                    isCanceled= true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }



    /**
     * Reached only when a timer runs out without being paused or cancelled; it zeroes the bar,
     * plays the whistle when "pito" is true, announces the next exercise and hands over to
     * Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String toSay = getResources().getString(R.string.pausa);
            toSay = toSay + ejercicioNext;
            ttsManager.initQueue(toSay);
        }
        Intent pausa4 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(pausa4);
        overridePendingTransition(0, 0);
        finish();
    }

    //////////////ANUNCIOS ADMOB/////////////////
    private void setUpBottomBanner() {

        // The AdRequest registers DEVICE_ID as a test device, and the request is sent before the
        // listener is attached.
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
        super.onResume();
        // The banner lifecycle calls follow the activity's, so the banner is paused while the
        // screen is not in the foreground and released with it.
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
        // Releases the banner view's ad resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    ///////////ANUNCIO INTERSTITIAL /////////////////
    private void requestNewInterstitial() {
        // Each load replaces the previous interstitial; it is called once in onCreate and again
        // from onAdClosed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /////////////////////////////////////////////////////////////////////



}
