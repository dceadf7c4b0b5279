package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * This activity is using the <code>CountDownTimer</code> API to handle
 * the countdown timer. It implements the TextToSpeech engine to handle
 * exercise name voice feedback.
 **/

public class MainActivity13 extends AppCompatActivity {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE. The subscription flags live in this file, separate from the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so an unset subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously before returning; its success result is ignored.
        editor.commit();
    }

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private int duration;
    String ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName, ejercicioNext;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.barra_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_18);
        ejercicioGif = "barra_m7_18.gif";
        ejercicioVideo =  "HM6dOVRtag4" ;
        ejercicioNext = getResources().getString(R.string.barra_m7_21);

        ImageView backgroundImage = (ImageView) findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_b_04);

        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is ignored and the screen runs without an
        // animation.
        try {
            // Open the GIF file from the assets
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            // To pass byte array
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewEjercicio = (ImageView) findViewById(R.id.ejer13);
        imageViewEjercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout binfoEjercicio = (LinearLayout) findViewById(R.id.info);
        binfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop current GIF animation
                gifImageView.stopAnimation();

                // Pause the workout timer
                // by setting the isPaused
                // variable flag to true
                isPaused = true;

                // Start the new activity and
                // pass in the required values
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                // DetailActCls reads these extras under these exact keys.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Use the Shared Preferences API for the user's
        // workout settings. The exercise lasts 35 seconds.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 35 seconds, so the first timer below runs 35 * 1000 = 35000 ms. The
        // progress formula divides by duration * 10 (350 here), so changing this value rescales
        // both.
        duration = Integer.parseInt("35");

        ImageView binfo = (ImageView) findViewById(R.id.buttonInfoClases);

        binfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop current GIF animation
                gifImageView.stopAnimation();

                // Pause the workout timer
                // by setting the isPaused
                // variable flag to true
                isPaused = true;

                new DialogInfoSuperSet(MainActivity13.this);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly key is false. The biyearly and yearly keys
        // are read only when monthly is true, and every branch there just hides the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the GIF animation
                gifImageView.startAnimation();

                // Resume the workout timer
                isPaused = false;
                isCanceled = false;

                // Resume the workout timer to current position
                // using the timer's remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            // Set the text displayed on the timer
                            textView.setText("" + millisUntilFinished / 1000);

                            // Update the progress of the progress
                            // bar with the current timer
                            int i = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(i);

                            // Remember the remaining time so
                            // that we can restart the timer from
                            // its current state.
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Check workout settings in
                // Shared Preferences to see if
                // voice feedback should be used.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);

                    // Use TTS to voice out the
                    // resume phrase.
                    ttsManager.initQueue(frase);
                }
            }
        });

        final ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Check workout settings in
                // Shared Preferences to see if
                // voice feedback should be used.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);

                    // Use TTS to voice out the
                    // pause phrase.
                    ttsManager.initQueue(frase);
                }
                // Pause the workout timer
                isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Check workout settings in
                // Shared Preferences to see if
                // voice feedback should be used.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;

                    // Use TTS to voice out the
                    // current exercise name.
                    ttsManager.initQueue(frase + nombre);
                }

                // Start the new actvity
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation. It must follow startActivity to
                // take effect.
                overridePendingTransition(0, 0);
                // Finishing keeps this workout screen off the back stack, so back from the pause
                // screen does not return here.
                finish();

            }
        });

        ImageView buttoncontinue = (ImageView) findViewById(R.id.right);
        buttoncontinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Check workout settings in
                // Shared Preferences to see if
                // voice feedback should be used.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;

                    // Use TTS to voice out the
                    // next exercise name.
                    ttsManager.initQueue(frase + nombre);
                }
                // Start the new actvity
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView bclose = (ImageView) findViewById(R.id.buttonClose);
        bclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogFinalizarRutina = new DialogCerrarRutina(MainActivity13.this);

                // Stop current GIF animation
                gifImageView.stopAnimation();

                // Pause the workout timer
                // by setting the isPaused
                // variable flag to true
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop current GIF animation
                gifImageView.stopAnimation();

                // Pause the workout timer
                // by setting the isPaused
                // variable flag to true
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        // The views and ttsManager must be assigned before the timer below is started, because its
        // onTick writes to textView and progressBar on every tick.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains in the opposite direction as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize the TTS API
        // engine in this activity.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration*1000, 100) {


            public void onTick(long millisUntilFinished) {
                // Check if workout timer is paused or canceled
                if (!isPaused && !isCanceled) {
                    // Set the text displayed on the timer
                    textView.setText("" + millisUntilFinished / 1000);

                    // Update the progress of the progress
                    // bar with the current timer
                    int i = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(i);

                    // Remember the remaining time so
                    // that we can restart the timer from
                    // its current state.
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel does not stop this timer directly; the timer stops itself
                    // at its next tick after either flag is set.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {

        }
        mInterstitialAd.setAdListener(new AdListener(){
            // A fresh ad is requested after each one closes, so a later show() has a new ad to
            // display.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        // The GIF animates only while the activity is visible, and it is stopped again in onStop.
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
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogFinalizarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * This method is called when the countdown timer finishes.
     * It announces the next exercise and moves on to
     * the following pause screen.
     **/

    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            // Play a whistle sound when the
            // exercise has ended.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String frase = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;

            // Use TTS to voice out the
            // next exercise name.
            ttsManager.initQueue(frase+nombre);
        }

        Intent i = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * This method initializes the bottom banner
     **/
    private void setUpBottomBanner(){
        // Every banner and interstitial request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded() {
            }
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView follows the activity lifecycle: resume, pause and destroy are passed on to
        // it.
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
        if (mBottomBanner !=  null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * The constructor builds and shows the dialog itself, so callers only need to create it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be closed with back or by touching outside it. No way
            // of closing it clears isPaused, so the workout stays paused until play is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            bcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                    // The interstitial is shown only when the monthly key is false; the nested
                    // checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }

                    // Stops the running timer at its next tick, so its onFinish does not open the
                    // next pause screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            bcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            dialog.show();

        }


    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
