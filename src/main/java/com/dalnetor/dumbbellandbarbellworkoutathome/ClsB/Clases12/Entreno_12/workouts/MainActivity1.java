/*
 * Runs one timed exercise screen of a workout. It shows the exercise's animated GIF from assets,
 * then counts down 35 seconds with a text readout and a progress bar. When time runs out it
 * whistles, speaks the next exercise and moves to the Pause_2 screen. Buttons stop and restart the
 * countdown through the shared isPaused and isCanceled flags, which each timer tick checks before
 * updating the views, and a restarted countdown begins from timeRemaining, the last tick's value.
 * Leaving goes through a confirm dialog that returns to the class list, and ads show only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private TextView textView;

    private ProgressBar progressBar;
    /**
     * Exercise length in whole seconds; the tick handlers multiply it by 10 to scale milliseconds
     * into a 0 to 100 progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;


    /**
     * A running timer is not stopped when this is set; it cancels itself at its next 100 ms tick
     * once it sees this flag or isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that updated the views. The continue button starts its
     * new timer from this value; it starts at 0 and only ticks change it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    String ejercicioNext;
    String ejercicioName;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Preference file that holds the subscription flags, kept apart from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private InterstitialAd mInterstitialAd;


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A key that was never stored reads as false, so the user is treated as unsubscribed and
        // gets ads.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //SET ORIENTATION PORTRAIT
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //INFO
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // The try block below loads the GIF by this file name from the app's assets.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        // Spoken after the pause prompt when this exercise ends; here it holds the same string as
        // the title.
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        //IMAGE MUSCLE GROUP

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // An IOException while reading the asset is caught and ignored, which leaves the GIF view
        // without bytes while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is true before the detail screen opens, onStop does not arm
                // resumeOnStart, and the user resumes with the continue button on return.
                isPaused = true;

                Intent colorIntent = new Intent(MainActivity1.this,
                        DetailActCls.class);
                colorIntent.putExtra("titulo", titulo);
                colorIntent.putExtra("desc", desc);
                colorIntent.putExtra("gif", gif);
                colorIntent.putExtra("video", video);


                MainActivity1.this.startActivity(colorIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String entrenamiento_duracion = "35";

        // Parsed from a string, so a non-numeric value here would throw NumberFormatException
        // during onCreate.
        duration = Integer.parseInt(entrenamiento_duracion);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno4(MainActivity1.this);

            }
        });

        //AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //SHOW ADS FOR FREE USERS
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //HIDE ADS
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //HIDE ADS
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //HIDE ADS
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //AD
            setUpBottomBanner();
        }



        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start the countdown timer
                long duration = timeRemaining; // Start with the remaining time

                // Cancel any earlier timer first, so that two timers never tick at once and both
                // write timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with timeRemaining at 20000 ms, the first tick shows about 20
                // and sets progress to 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisRemaining / 1000));
                            // duration * 10 is the number of milliseconds per percent. For 35 s
                            // that is 350, so 35000 ms gives 100 and 3500 ms gives 10.
                            int progress = (int) (millisRemaining / (MainActivity1.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining; // Update the remaining time
                        }
                    }

                    public void onFinish() {
                        // notify workout is done
                        onCountdownFinish();
                    }


                }.start();

                // Voice prompts stay on unless the default preferences store voz as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String countdown = getResources().getString(R.string.sn_weiter);

                    // ttsManager is created later in onCreate, but clicks only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(countdown);
                }

            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String countdown = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(countdown);
                }

                // timeRemaining keeps the value of the last tick before this flag was seen, and
                // that is where the continue button picks up.
                isPaused = true;

            }
        });

        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Unlike the close button, this also sets isCanceled. The dialog's continue only
                // dismisses it, and the countdown restarts through the continue button, which
                // clears both flags.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;

            }
        });

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skips ahead. Both flags stop the timer at its next tick, and this activity stays
                // on the back stack beneath Pause_2, unlike in onCountdownFinish, which calls
                // finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String countdown = getResources().getString(R.string.pausa);
                    // The prompt is the pausa string followed directly by the next exercise's
                    // name, with no separator added.
                    countdown = countdown + ejercicioNext;

                    ttsManager.initQueue(countdown);
                }

                Intent intent = new Intent(MainActivity1.this,  Pause_2.class);
                MainActivity1.this.startActivity(intent);
                // Passing zero for both animation resources disables the transition.
                MainActivity1.this.overridePendingTransition(0, 0);

            }
        });

        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new MainActivity1.DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();

                isPaused = true;


            }
        });

        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity1.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill is drawn from the opposite end as the value falls.
        progressBar.setRotation(180);

        // Timer
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35000 ms. This local shadows the field, which is why the tick handlers
        // write MainActivity1.this.duration.
        long duration = 1000 * this.duration;
        // 100ms tick interval
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisRemaining) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    int progress = (int) (millisRemaining / (MainActivity1.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                }
            }

            public void onFinish() {
                // notify workout is done
                onCountdownFinish();
            }
        }.start();

        //AD

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading whenever an ad closes keeps one ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Also runs on the first start, when the GIF was already started in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic: it clears both flags, restarts from
            // timeRemaining and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for auto-resume; one the user paused stays paused on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly rather than waiting for a tick, so the timer stops while the
            // screen is hidden.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the dialog.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Both timer setups call this from onFinish once the full remaining time has elapsed.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String countdown = getResources().getString(R.string.pausa);
            countdown = countdown + ejercicioNext;

            ttsManager.initQueue(countdown);
        }

        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);

        // finish removes this exercise from the back stack, so pressing back in Pause_2 does not
        // return to it.
        finish();

    }

    /**
     * Builds and shows the confirm-exit dialog inside its constructor, so callers only create an
     * instance. It uses the outer activity for finish, the flags and the interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back only dismisses the dialog and
            // leaves the flags the caller already set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The class screen is started before this one finishes, so it takes this
                    // screen's place.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));

                    //INTERSTITIAL
                    //SHOW ADS FOR FREE USERS
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        //AD
                        mInterstitialAd.show();
                    }

                    // Marks the run as cancelled, so any timer tick still pending cancels the
                    // timer instead of updating views.
                    isCanceled = true;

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
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; both
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest;

        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // Forwards the activity lifecycle to the banner so its ad refreshing pauses and resumes
        // with the screen.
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
     * Called once at the end of onCreate and again each time an interstitial is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
