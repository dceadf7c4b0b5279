/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the
 * assets, and a 35-second countdown with a numeric readout and a progress bar, with optional
 * spoken cues and a whistle. Play and pause buttons and the activity lifecycle share the isPaused,
 * isCanceled and timeRemaining fields, so a stopped timer can be replaced by a new one that starts
 * from the last ticked value. When the countdown ends, or the skip button is pressed, the screen
 * opens the Pause_2 rest screen. A subscription flag stored in preferences decides whether the
 * bottom banner is loaded and whether an interstitial is shown when the user quits the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; the timers multiply it by 1000 to get milliseconds, and
     * the progress formula divides by it.
     */
    private int duration;
    /**
     * Created near the end of onCreate, after the button listeners are set up; the voice cues call
     * it only when they run.
     */
    private TTSManager ttsManager = null;
    /**
     * When either flag is set, a running timer cancels itself on its next tick, within about 100
     * ms, instead of being cancelled directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left, written on every live tick. It stays 0 until the first tick, and the play
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart resumes it by clicking the
     * play button.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The file name is shared with the save method below, so both use
        // the same store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // The lookup defaults to false when the key has never been saved. The string round trip
        // gives back the same boolean.
        String value = String.valueOf(getPreferenceObject().getBoolean(key, false));
        boolean valueInBool = Boolean.parseBoolean(value);
        return valueInBool;
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        // The next-exercise name is the same string as the current title, so the spoken cue
        // repeats this exercise's name.
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";
        ejercicioNext = getResources().getString(R.string.man_m8_1);


        ImageView myImageViewImg = (ImageView) findViewById(R.id.image);
        myImageViewImg.setImageResource(R.drawable.clases_b_05);

        TextView textViewTittle = (TextView) findViewById(R.id.titulo);
        textViewTittle.setText(ejercicioName);

        // For gif:
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before being handed to the view. The catch does
        // nothing, so a missing asset leaves the view without an animation while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final locals take the values set above, and the info listener puts them into its intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView myImageViewImgIncon = (ImageView) findViewById(R.id.ejer1);
        myImageViewImgIncon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout myButton = (LinearLayout) findViewById(R.id.info);
        myButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the detail screen sets the pause flag, so the countdown stops and waits
                // for the play button.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Settings:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity1.this);
        duration = Integer.parseInt("35");


        ImageView myButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        myButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The countdown is paused before the dialog is built, so it does not run on behind
                // the dialog.
                new DialogInfoWeider(MainActivity1.this);
            }
        });


        // Banners inferiores:
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. If it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state. If it is false the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }


        // Initialize buttons:
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local reads the field at click time, so the new timer starts from the last
                // ticked value. If no tick has happened yet, that value is 0.
                long timeRemaining = MainActivity1.this.timeRemaining;
                // The old timer is cancelled so that two timers never tick into the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining , 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                            // With duration 35 the divisor is 350. That gives a progress of 100 at
                            // 35000 ms, 50 at 17500 ms and 0 near the end, so the bar drains as
                            // time runs out.
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            MainActivity1.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice preference defaults to true when it has never been set, and the same
                // holds at every voice check in this class.
                if(sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String prepare_p1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prepare_p1);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Voz
                if(sharedPref.getBoolean("voz", true)) {
                    String prepare_p1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepare_p1);
                }
                // Only the flag is set here. The timer stops itself on its next tick, and
                // timeRemaining keeps the last value it wrote.
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Both flags are set while the close dialog is open. The dialog's dismiss buttons
                // do not clear them, so the countdown stays stopped until play is pressed.
                isCanceled = true;
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops this countdown and opens the rest screen without the whistle.
                // This activity is not finished here.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    //Voz
                    String prepare_p = getResources().getString(R.string.pausa) ;
                    String prepare_p2 = ejercicioNext;
                    ttsManager.initQueue(prepare_p + prepare_p2);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        // Initialize Progress Bar:
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it fills and drains from the opposite end.
        progressBar.setRotation(180); // ouside rotation
        textView = (TextView) findViewById(R.id.timer);
        // Start countdown:
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The cast to long comes before the multiplication, so the millisecond product is computed
        // in long arithmetic.
        long timeRemaining = (long) duration * 1000;
        // This is the first countdown. It ticks every 100 ms, and its tick logic matches the one
        // the play button creates.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                    // Example: 34999 ms left shows "34" in the readout, and 34999/350 gives a
                    // progress of 99.
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    MainActivity1.this.timeRemaining = millisUntilFinished;
                }

            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested, so an ad can be ready the
        // next time the user quits.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an interstitial can be ready when the quit dialog calls show.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the play button's handler, so the restart, the voice cue and the
            // flag reset all happen in one place.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. A countdown the user paused or
        // cancelled stays stopped after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here because no tick may come while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Back
    @Override
    public void onBackPressed() {
        // Back does not leave at once. It pauses the countdown and asks for confirmation through
        // the close dialog.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    // Private class
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling by touching outside only closes the dialog and leaves the pause flags as
            // they are.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // VUELTA A ENTRENO:
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is dismissed and this activity finished below. isCanceled stops
                    // this exercise's timer at its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));

                        // An interstitial is shown only when the monthly flag is false; the nested
                        // biyearly and yearly reads do not change that outcome.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }

                        } else {
                            mInterstitialAd.show();
                        }


                    isCanceled = true;
                    dialog.dismiss();
                    // Finishing removes this exercise from the back stack, leaving the routine
                    // screen started above.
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
     * Runs when a countdown ends. It resets the bar, plays the whistle and voice cues according to
     * their preferences, both defaulting to on, then replaces this screen with the rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            //Pito
            SoundPool.playWhistle(getApplicationContext());
        }
        //Voz
        if(sharedPref.getBoolean("voz", true)) {
            String prepare_p = getResources().getString(R.string.pausa) ;
            String prepare_p2 = ejercicioNext;
            ttsManager.initQueue(prepare_p + prepare_p2);
        }

        Intent intent = new Intent(this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Unlike the skip button, the natural end finishes this activity, so going back from the
        // rest screen does not return here.
        finish();
    }

    /**
     * Loads the bottom banner with the test device registered in the request. Both listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Call load banner ad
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
    /**
     * Used once at startup and again after each interstitial closes. Each request registers the
     * same test device as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
