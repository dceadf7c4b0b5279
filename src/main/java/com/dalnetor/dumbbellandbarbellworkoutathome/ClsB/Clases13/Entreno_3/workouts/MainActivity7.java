/*
 * Runs one timed exercise step of a giant-set workout: a 35-second countdown with an animated
 * exercise GIF, a progress bar, optional spoken cues and a whistle, then moves on to the next
 * pause screen. The activity keeps one shared run state (isPaused, isCanceled, timeRemaining,
 * resumeOnStart). The buttons and lifecycle callbacks only flip those flags, and the running timer
 * reads them on its next tick. Resuming replaces the timer with a new one built from
 * timeRemaining. A bottom banner and an interstitial ad are shown unless one of three subscription
 * keys in a private preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It sets the starting timer length and is also the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private TextView textView ;
    /**
     * When true, the next timer tick cancels the timer instead of updating the screen. Pausing
     * never stops the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user has left this exercise. onStop uses it together with isPaused to decide
     * whether to resume later.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time, in milliseconds, recorded by a tick that was not paused. The continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart resumes exactly that
     * interrupted countdown.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    //preferencias donde se guardan las suscripciones
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Reads the subscription file with mode 0, the same value as MODE_PRIVATE that the editor
     * below uses, so both methods work on one file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context
                .MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored subscription counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // All values describing this step are fixed here: the name, the description, the asset
        // GIF, a video id for the detail screen, and the name of the next exercise, which is
        // spoken when moving forward.
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_7);

        //imagen de la clase
        ImageView imageViewN = (ImageView) findViewById(R.id.image);
        imageViewN.setImageResource(R.drawable.clases_b_03);

        //texto ejercicio
        TextView txtExercise = findViewById(R.id.titulo);
        txtExercise.setText(ejercicioName);

        //gif de los ejercicios
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // can't be opened, the view is left empty and the screen still works.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //conexion con la actividad de detalle de ejercicio
        final String title = ejercicioName;
        final String desc= ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //iamgen ejercicio
        ImageView imageView = (ImageView) findViewById(R.id.ejer7);
        imageView.setImageResource(R.drawable.ic_tool_8);
        //para abrir informacion del ejercicio
        LinearLayout Button4 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through the flag. When the user comes
        // back, the timer stays paused until continue is pressed.
        Button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent functionid = new Intent(MainActivity7.this, DetailActCls.class);
                functionid.putExtra("titulo", title);
                functionid.putExtra("desc", desc);
                functionid.putExtra("gif", gif);
                functionid.putExtra("video", video);
                startActivity(functionid);
            }
        });

        //** Button para informacion sobre clases **//
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds. That becomes 35000 ms for the first timer, and progress works out as
        // 35000 / (35 * 10) = 100 at the start.
        int userValue = Integer.parseInt("35");
        duration = userValue;
        final ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet cdd = new DialogInfoGiantSet(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is true. Only when all
        // three are false is the ad loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonA = (ImageView) findViewById(R.id.continuar);
        // Resuming cancels any existing timer before making a new one. Without this, two timers
        // could both update the screen and both call onCountdownFinish.
        buttonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset isCanceled to false

                // Start a new CountDownTimer instance with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining instead of the full duration, so the countdown
                // continues from the last value a tick recorded.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { // Check for isCanceled here
                            cancel();
                        } else {
                            // Update the time remaining left on the UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by duration*10 gives a 100-to-0
                            // scale. For example, with 17500 ms left, 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Remember the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference turns spoken cues on or off and defaults to true when it is
                // not set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView Button1 = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag and stops the GIF. The timer cancels itself on its next tick,
        // and timeRemaining keeps the value from the tick before.
        Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView Button2 = (ImageView) findViewById(R.id.left);
        // Goes back to the previous pause screen, Pause_7. Both flags are set so the timer stops
        // on its next tick. finish() removes this screen from the back stack.
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String extra = ejercicioName;
                    ttsManager.initQueue(text + extra);
                }
                // overridePendingTransition(0, 0) right after startActivity turns off the switch
                // animation, so the next screen appears instantly.
                final Intent functionid = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(functionid);//aqui se va a la actividad
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView Button3 = (ImageView) findViewById(R.id.right);
        // Skips forward to Pause_8, the same place a finished countdown goes, and announces the
        // next exercise.
        Button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String extra = ejercicioNext;
                    ttsManager.initQueue(text + extra);
                }

                final Intent functionid = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(functionid);//aqui se va a la actividad
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /** Boton para cerrar la calse**/
        final ImageView Button5 = (ImageView) findViewById(R.id.buttonClose);
        Button5.setOnClickListener((new View.OnClickListener() {
            //crear el ventana emergente
            public void onClick(View v) {
                //funcion del ventana emergente
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        }));
        /** Boton para compatir la calse**/
        final ImageView Button6 = (ImageView) findViewById(R.id.buttonShare);
        Button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text store link through the system chooser. The countdown is
                // paused first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //** ProgressBar para mostar el tiempo **//
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its shrinking fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first countdown starts as soon as the screen is created, with a 100 ms tick
        // interval. The tick and finish logic match the continue button's timer.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This is where the pause and cancel flags take effect. A paused timer cancels
                // itself here, so onFinish is not reached for that timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the time remaining left on the UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Remember the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //**** Enlcance Intsersticial ADD *****//
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so a later exit from the routine has a
        // fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. Pressing the continue button
        // programmatically reuses its logic: it cancels the old timer, starts from timeRemaining
        // and plays the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming. A screen the user had already paused
        // stays paused after returning from the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //funcion del ventana emergente
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It empties the bar, then plays the whistle if the
     * "pito" setting allows it (default true), announces the next exercise, and replaces this
     * screen with Pause_8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String extra = ejercicioNext;
            ttsManager.initQueue(text + extra);
        }
        final Intent functionid = new Intent(this, Pause_8.class);
        startActivity(functionid);//aqui se va a la actividad
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    /**
     * Builds an ad request that includes the DEVICE_ID test device and loads it into the banner.
     * The listener callbacks are empty.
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    private InterstitialAd mInterstitialAd;
    /**
     * Loads into the one shared InterstitialAd. The exit button shows whatever has loaded by then.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * A helper whose constructor builds and shows the close-routine dialog right away. Creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed from outside, and its close and continue buttons only
            // dismiss it. The countdown stays paused afterwards until the continue control on the
            // screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit opens the workout overview screen, shows the interstitial only when none of the
            // three subscription keys is true, marks the run as canceled and finishes this
            // activity.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(),  Clase13ActivityEntreno3.class));
                    // sin suscripcion se muestra el intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }else {mInterstitialAd.show();}
                    // Setting isCanceled before finish() means onStop won't mark the countdown for
                    // resuming, and any timer still running cancels on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
