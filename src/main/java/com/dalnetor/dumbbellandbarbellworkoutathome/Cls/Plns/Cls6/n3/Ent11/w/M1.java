/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF loaded
 * from assets and a 40-second countdown with a progress bar, then opens the rest screen P2 and
 * closes itself. Countdown state is shared through isPaused, isCanceled and timeRemaining: buttons
 * and lifecycle callbacks set the flags, the running timer cancels itself on its next tick once
 * either flag is set, and the continue button builds a fresh timer from the last remaining time.
 * onStop pauses a running countdown and sets resumeOnStart so that onStart can restart it by
 * clicking continue. Voice prompts and a whistle follow the "voz" and "pito" default preferences,
 * while the ads follow subscription flags kept in the MyPrfDB preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans; it is separate
     * from the default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every ad request in this class, both for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Created near the end of onCreate, so any listener that speaks depends on onCreate having run
     * to completion first.
     */
    private TTSManager ttsManager = null;
    /**
     * When true, the next tick of whichever timer is running cancels that timer; timeRemaining
     * then keeps the value from the last tick that ran.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip, close-dialog and exit paths, and also checked on every tick; onStop does
     * not arm resumeOnStart while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a tick that was not cancelled; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and cleared by onStart before it
     * simulates a continue click.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Opens MyPrfDB in mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a subscription id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean value) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is fixed to portrait before it is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView((R.layout.activity_clase_ejercicio));



        //dialog info clases
        ImageView buttonInfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses both the animation and the countdown before the info dialog opens; nothing in
        // this listener resumes them.
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno11(M1.this);
            }
        });

        //exercise details
        ejercicioName = getResources().getString(R.string.z63);
        // These strings describe the exercise: ejercicioNext is spoken after "pausa" when the step
        // ends, and the other values are handed to the detail screen.
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z33);

        //titulo y bg principal
        ImageView bg = (ImageView)findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An IOException while reading the GIF asset is swallowed, which leaves the view without
        // an animation while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }
        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        //tool
        ImageView tools = (ImageView)findViewById(R.id.ejer1);
        tools.setImageResource(R.drawable.ic_tool_8);

        //info
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });


        //Set PreferenceManager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "40";
        // Duration in seconds. It sets the 40000 ms start value and is also the divisor base for
        // the progress percentage.
        duration = Integer.parseInt(time);

        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The nested checks only hide it
        // again, so the biyearly and yearly flags change nothing on their own.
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

        //continuar
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resumes the countdown: it clears both flags, cancels any timer that is still alive and
        // starts a new one from timeRemaining. It also speaks a cue when voice is on.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.startAnimation();
                // Continue countdown
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer's callbacks mirror the first timer's in onCreate, so a change to one
                // should be made to both.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update UI
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the remaining time onto 0–100. With a duration of 40 the
                            // divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                            int progress = (int) (millisUntilFinished  / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }

                }.start();

                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Requires ttsManager, which onCreate creates before the activity can receive
                    // a click.
                    String countdownWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(countdownWeiter);
                }
            }
        });


        //pausa
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the flag is set here; the running timer stops itself on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //left
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the exit dialog and marks the countdown cancelled, so choosing to continue
                // in the dialog leaves the timer stopped until the continue button is tapped.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        //right
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips straight to the rest screen. Unlike onCountdownFinish, this path does not
                // call finish(), so this activity stays on the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    String pausaejercicioNext = pausa+ejercicioNext2;
                    ttsManager.initQueue(pausaejercicioNext);
                }
                // Passing 0, 0 to overridePendingTransition suppresses the switch animation.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });


        //boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Unlike the left button, this path sets only isPaused and not isCanceled.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //boton compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the exercise and opens a chooser to share plain text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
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

        //Init views
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For a duration of 40, totalMillis is 40 * 1000 = 40000.
        long totalMillis = duration * 1000;
        // The first countdown starts as soon as onCreate runs. Both timers route their end to
        // onCountdownFinish.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update UI
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new ad is requested straight away, so one may be
        // ready the next time the exit dialog is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load next Interstitial Ad
                requestNewInterstitial();
            }
        });
        // Load Interstitial Ad
        requestNewInterstitial();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        gifImageView.startAnimation();

        // Calling performClick runs the continue listener, which restarts the timer from
        // timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is marked for resuming. One that was already paused or
        // cancelled stays stopped after the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for its next tick, because tick
            // callbacks may not arrive while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of closing the activity.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown runs out. It empties the progress bar, plays the whistle and speaks
     * the next exercise when those options are on, then replaces this screen with the rest screen
     * P2.
     */
    private void onCountdownFinish() {

        // Reset progress
        progressBar.setProgress(0);

        // Both "pito" and "voz" default to true when they have never been set.
        if (sharedPref.getBoolean("pito", true)) {
            // Play a sound
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            String pausaejercicioNext = pausa+ejercicioNext2;
            ttsManager.initQueue(pausaejercicioNext);
        }

        // Go to the pause screen and close this activity
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this activity, so going back from P2 does not return to a finished
        // countdown.
        finish();


    }

    private void setUpBottomBanner() {
        // Test device
        String deviceId = DEVICE_ID;
        // Requests the banner ad and attaches listeners whose callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(mAdsListener);
    }

    private AdListener mAdsListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdClosed() {
        }
    };

    /**
     * The banner's resume, pause and destroy calls follow this activity's lifecycle. The null
     * checks cover the field not yet being assigned when onCreate stops early.
     */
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


    // Request Interstitial Ad
    private void requestNewInterstitial() {
        // Test device
        String deviceId = DEVICE_ID;

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }



    //dialog cerrar
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog without a title on a transparent background. Its close and
         * continue buttons only dismiss it, while exit leaves the workout.
         */
        private DialogCerrarRutina(final Context context) {
            // Build dialog on Create
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside tap, with the same effect as
            // the close button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // UI elements
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar button listener
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir button listener
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the workout screen, then shows the interstitial only when the monthly
                    // flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Show interstitial ad
                        mInterstitialAd.show();
                    }
                    // The countdown is marked cancelled so that any tick still pending stops its
                    // timer before finish() takes effect.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar button listener
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });


            dialog.show();
        }
    }



}
