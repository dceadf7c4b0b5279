/*
 * Runs one timed exercise step of a workout. It loads the exercise GIF from assets, counts down 35
 * seconds with a seconds label and a progress bar, and when the count ends it whistles, speaks,
 * and opens Pause_6. Every timer tick reads the shared isPaused and isCanceled flags, so pausing
 * or leaving stops the timer on its next tick. timeRemaining keeps the last remaining milliseconds
 * so the continue button can build a new timer from that point, and onStop/onStart pass
 * resumeOnStart between them to restart a countdown that was running. Boolean flags in the
 * "MyPrfDB" preference file decide whether the bottom banner loads and whether the interstitial
 * shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {


    /**
     * Preference file for the subscription booleans, kept apart from the default shared
     * preferences that hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, parsed from "35" in onCreate. It sets both the first
     * timer's length and the divisor for the progress value.
     */
    private int duration;

    /**
     * Filled once in onCreate. ejercicioNext is what gets spoken when moving forward to Pause_6.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;


    private TTSManager ttsManager = null;
    /**
     * Read by every tick of whichever timer is running. Setting it does not cancel the timer at
     * once; the next tick does, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; //add a flag to track if the activity was canceled
    private GifImageView gifImageView;

    /**
     * Last millisUntilFinished recorded by a tick that was not paused. The continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so ads stay enabled until a true value is
        // saved.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity or restarts the
        // timer.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);


        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_16);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. An IOException is
        // swallowed, which leaves the view without animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }



        // Pasando datos a detailact para mostrar informacion e ejercicio specifico

        String titulo = ejercicioName;
        // These locals are effectively final, so the anonymous click listener below can capture
        // them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the animation and pauses the countdown before the detail screen opens. The
                // timer cancels on its next tick, and the user resumes with the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(MainActivity5.this, DetailActCls.class);

                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                startActivity(myIntent);
            }
        });


        // get the shared preferences instance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // the exercise duration in seconds
        String durationString = "35";
        // convert the duration string to an integer value
        duration = Integer.parseInt(durationString);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the animation and timer the same way as the info row, before the info
                // dialog object is created.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase16 infoDialog = new DialogInfoClase16(MainActivity5.this);
            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome here. The inner checks are reached only when
        // it is true, and they repeat the same hide. With monthlyId false, the banner loads even
        // if biyearlyId or yearlyId is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //hide Ads if Item success purchase via Subscription
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //hide Ads if Item success purchase
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //hide Ads if Item success purchase
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {



            setUpBottomBanner();


        }
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared before the new timer starts. Otherwise its first tick
                // would see them still set and cancel itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; //reset the flag when the timer is started again
                // Cancels any earlier timer first, so two timers never update the label and
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last saved remaining time, using the same 100 ms tick and the
                // same display rules as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // check if the activity is paused or canceled
                        if (isPaused || isCanceled) {
                            // Cancelling inside the tick skips the timeRemaining update, so the
                            // saved value is still the one from the previous tick.
                            cancel();
                            // stop the timer
                        } else {
                            // update the timer
                            // update the TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // calculate the progress in integer value
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // set the progress to this ProgressBar
                            progressBar.setProgress(progress);
                            // Saved so a later continue, or the onStart resume, picks up from this
                            // point.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();



                // "voz" defaults to true, so speech is on unless it has been stored as false.
                // ttsManager is created later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter); // set the text to speak
                    ttsManager.initQueue(text); // speak the text
                }

            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause button only stops the GIF and sets the flag; the running timer stops
                // on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause); // set the text to speak
                    ttsManager.initQueue(text); // speak the text
                }
                // set the flag to true if the pause button is clicked
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Sets both flags so the timer stops. Because isPaused is now true, onStop will
                // not arm resumeOnStart when this screen goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioName;
                    ttsManager.initQueue(text + text2);

                }

                // Goes back to Pause_5 with no transition animation and finishes this screen, so
                // it is not left on the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(intent);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });


        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same shutdown as the left arrow, but it moves forward to Pause_6, the same
                // target as a finished countdown, without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);

                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(intent);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor shows the dialog itself, so nothing is kept from this
                // object.
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text app store link through the system share chooser, after
                // pausing the exercise.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // initialize the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored.
        progressBar.setRotation(180f);
        // initialize the TextView
        textView = findViewById(R.id.timer);
        // initialize the TTSManager
        ttsManager = new TTSManager();
        // Initialized with this activity as its context. Every spoken prompt in this screen goes
        // through this instance.
        ttsManager.init(this);



        // 35 s becomes 35,000 ms.
        int timerValue = duration * 1000;
// create a new CountDownTimer instance with the timer value and an interval of 100 milliseconds
        countDownTimer = new CountDownTimer(timerValue, 100) {
            // Each tick shows whole seconds left and sets progress to millisUntilFinished /
            // (duration * 10). That gives 100 at 35,000 ms; at 17,500 ms it is 17500 / 350 = 50,
            // and the label shows 17.
            @Override
            public void onTick(long millisUntilFinished) {
                // check if the activity is paused or canceled
                if (isPaused || isCanceled) {
                    cancel(); // stop the timer
                } else {
                    // update the timer

                    // update the TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // calculate the progress in integer value
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // set the progress to this ProgressBar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Runs only if no tick cancelled the timer first, meaning the full time ran out.
                onCountdownFinish();
            }
        };
        // start the countdown timer
        countDownTimer.start();




        //Setting interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {

        }

        // After each interstitial closes, a new one is requested so the next show() has an ad
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an interstitial can be ready by the time the user exits through the
        // dialog.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including after returning from
        // the detail screen while paused.
        gifImageView.startAnimation();
        // The resume goes through performClick, so it takes the same path as the continue button,
        // including its spoken prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-resumed. Example: the user presses home at 20 s left,
        // the timer cancels here, and on return onStart continues from about 20,000 ms. A
        // countdown the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Non-null here because onCreate always creates the first timer.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close dialog and pauses the exercise.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Inner class whose constructor builds, wires and shows the exit-confirmation dialog. It uses
     * the enclosing activity's state and ad objects.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it. Like the close and continue
            // buttons, dismissing does not resume the timer; the user must press the continue
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens Clase12ActivityEntreno9 and, unless the monthlyId flag is set, shows the
            // interstitial. isCanceled stops this screen's timer on the next tick, and the dialog
            // is dismissed and this activity finished.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Open activity here
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));

                    //Code to execute Ad here

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //hide Ads if Item success purchase via Subscription
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Code to be executed when Premium feature is not purchased

                        mInterstitialAd.show();

                    }

                    // isCanceled stops this screen's timer on the next tick, and also keeps onStop
                    // from arming a resume.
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

    private void onCountdownFinish() {
        // Zeroes the bar explicitly, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // "pito" defaults to true and gates the whistle.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            ttsManager.initQueue(text + text2);

        }
        // Moves on to Pause_6 with no animation and finishes this screen.
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();

    }



    /**
     * Loads the bottom banner with the test device added. The listener is attached after loadAd,
     * and both of its callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adBR = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adBR);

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
        // The banner is assigned in onCreate, so it is non-null here. It is resumed and paused
        // even when it is hidden and never loaded.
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
     * Builds a new request with the same test device and loads it into the single interstitial
     * instance. It is called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
