/*
 * Runs one timed exercise screen: onCreate loads the exercise's texts and asset GIF, wires the
 * buttons, starts a countdown of duration seconds, and sets up ads unless the monthly subscription
 * flag is stored. Pausing works through the shared isPaused and isCanceled flags. Each tick of a
 * running timer checks them and cancels that timer, while timeRemaining keeps the last ticked
 * value so the continue button can start a fresh timer from there. When a timer finishes,
 * onCountdownFinish shows the end text and, depending on the "pito" and "voz" preferences, plays a
 * whistle and speaks. The left arrow goes to the pause screen, and the close button or a back
 * press opens DialogCerrarRutina.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the workout; a running timer reads it on its next tick
     * and cancels itself, so pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left arrow or exit in the dialog) so a still-running
     * timer stops on its next tick.
     */
    private boolean isCanceled = false;



    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this private file, separate from the default preferences in
     * sharedPref that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    // For testing.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Milliseconds left at the last tick; it stays 0 until the first tick and is the starting
     * length of the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Exercise length in seconds; the tick code also divides by it to scale the progress bar.
     */
    private int duration;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription item that was never stored reads as false, which the ad checks treat as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes synchronously before returning, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation can't recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m1_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_11);
        ejercicioGif = "barra_m1_11.gif";
        ejercicioVideo = "QUvr8_RHHno";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // The view is looked up before the asset is opened, so gifImageView is set even if reading
        // fails; later stop and start calls then act on an empty view instead of a null field.
        try {
            gifImageView = findViewById(R.id.gifImageView);
            // The whole GIF is read into memory because the view is fed raw bytes rather than a
            // stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies for the info listener below to capture.
        String ejercicioNames = ejercicioName;
        String ejercicioDescs = ejercicioDesc;
        String ejercicioGifs = ejercicioGif;
        String ejercicioVideos = ejercicioVideo;



        LinearLayout linea  = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown and GIF; the timer stays stopped until
        // the continue button is pressed.
        linea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;

                Intent i = new Intent(MainActivity24.this,
                        DetailActCls.class);
                i.putExtra("titulo",ejercicioNames);
                i.putExtra("desc",ejercicioDescs);
                i.putExtra("gif",ejercicioGifs);
                i.putExtra("video",ejercicioVideos);
                startActivity(i);

            }
        });


        ImageView ejer3  = findViewById(R.id.ejer24);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        //leer voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed 35-second exercise, which becomes duration for the timer and progress math.
        int valorCircuito =  Integer.parseInt("35");

        duration = valorCircuito;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(MainActivity24.this);


            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides whether ads load: when it is stored, the banner is hidden
        // and the nested biyearly and yearly checks just hide the same view again; when it isn't,
        // the banner loads whatever the other flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            mBottomBanner.setVisibility(View.GONE);


            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{

            setUpBottomBanner();

        }


        ImageView continuar = findViewById(R.id.continuar);


        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by building a new timer from timeRemaining. For example, after pausing
                // at 20400 ms the new timer runs 20400 ms, and the text and bar continue from 20 s
                // and 58.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false; // Reset isCanceled to allow the action again

                long remainingTime = timeRemaining; // Calculating remaining time

                // The old timer is cancelled first so two timers can't both tick and write
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value falls linearly to 0. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();



                // "voz" defaults to true, so spoken prompts play unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String btnSiguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(btnSiguiente);
                }
            }
        });



        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String btnPausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(btnPausar);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer cancels itself instead of
                // finishing in the background and whistling or speaking.
                isPaused = true;
                isCanceled = true; // Set isCanceled to true to prevent further actions

                if (sharedPref.getBoolean("voz", true)){
                    String btnPausar = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(btnPausar + nombreEjercicio);
                }

                Intent intent = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(intent);
                // Zero animations make the swap to the pause screen look like one screen changing
                // state.
                overridePendingTransition(0,0);
                finish();


            }
        });


        ImageView buttonAdelantar = findViewById(R.id.right);
        // There is no skip-forward on this screen.
        buttonAdelantar.setVisibility(View.GONE);






        ImageView buttonVolver2 = findViewById(R.id.buttonClose);
        buttonVolver2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens and the countdown pauses; closing the dialog does not resume
                // it.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store page as plain text through the system chooser, pausing
                // the workout first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");

                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });



        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);


        // Created in onCreate before any click can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        //---------------------------------------------------------------
        // Tiempo
        //---------------------------------------------------------------
        int temporizador = duration * 1000;

        countDownTimer = new CountDownTimer(temporizador, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();



        //---------------------------------------------------------------
        // FIN

        //---------------------------------------------------------------
        //---------------------------------------------------------------
        // ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded ahead of time so the exit button in the dialog can show it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so a later exit has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();


            }
        });

        requestNewInterstitial();

        //---------------------------------------------------------------
        // FIN


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible and stops in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being cancelled by a pause or exit.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // Whistle and spoken end prompt follow the "pito" and "voz" preferences, both on by
        // default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String terminar = getResources().getString(R.string.end);
            ttsManager.initQueue(terminar);
        }
    }

    /**
     * Requests name DEVICE_ID as a test device, so that device receives test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is not stored; the listener callbacks are empty, so the
     * banner's results don't change this screen.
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
    //---------------------------------------------------------------
    // FIN ADS
    //---------------------------------------------------------------




    private class DialogCerrarRutina {
        /**
         * Builds a cancelable, untitled dialog with a transparent window background so the layout
         * draws its own shape. It has three buttons: the close icon and Continue only dismiss it,
         * and Exit leaves the workout.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnActualizarDades = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // boton cierra la ventana
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });



            btnActualizarDades.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exit opens the routine's list screen, then shows the interstitial only when
                    // the monthly flag is absent, mirroring the banner check in onCreate.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno14.class));


                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){


                            }

                        }

                    }else{


                        mInterstitialAd.show();

                    }
                    // Stops this screen's running timer on its next tick; then the dialog is
                    // dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });



            // boton cierra la ventana
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Dismissing leaves isPaused true, so the user resumes with the continue
                    // button.
                    dialog.dismiss();


                }
            });
            dialog.show();


        }

    }


    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused and resumed with the activity so it stops refreshing while hidden.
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
        // Stops the current timer so no tick or finish callback touches the views after the
        // activity is gone.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }










}
