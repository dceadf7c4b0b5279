/*
 * Runs one timed exercise step of a workout: it shows the exercise name and an animated GIF from
 * assets, counts down 50 seconds on a text view and a progress bar, then moves to M6 with an
 * optional whistle and spoken cue. A pair of flags, isPaused and isCanceled, shared by every
 * button, the lifecycle methods and the timer callbacks, stops the countdown. Pausing cancels the
 * running timer and keeps the milliseconds left in timeRemaining, and continuing builds a fresh
 * timer from that value. Subscription flags in a private preference file decide whether banner and
 * interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single timed exercise; every timer, button and ad object is created in onCreate,
 * and the other lifecycle methods only pause, resume or tear them down.
 */
public class P6 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds, set to 50 in onCreate; it sets the first timer's length and also
     * scales every progress value, including after a resume.
     */
    private int duration;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    //Variables for pause button
    private boolean isPaused = false;
    /**
     * Set when the user leaves the step (left, right or exit). Like isPaused, it makes the next
     * tick cancel the timer, and it also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Raised by onStop only when the countdown was running, and cleared by onStart when it resumes
     * the countdown.
     */
    private boolean resumeOnStart = false;

    /**
     * The exercise name, description, GIF asset and video id are filled in onCreate;
     * ejercicio0Name is only spoken when moving back to M5.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Name of the preference file whose boolean entries, keyed by subscription item id, mark an
     * item as purchased.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //InterstitialAd:
    private InterstitialAd mInterstitialAd;

    /**
     * Preference variable to check whether item is purchased or not.
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id that has never been saved, so a user with no stored purchase
     * is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes to disk synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks portrait, so rotating the device does not recreate the activity, which would run
        // onCreate again and start a new 50-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Info Button//
        ImageView Linfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets isPaused; the next tick cancels the timer, and it
        // restarts only through the continue button.
        Linfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno5(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        //Set name of the ejercicio
        TextView Ejercicio = (TextView) findViewById(R.id.titulo);
        Ejercicio.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets; if the asset cannot be opened, the view
        // stays blank and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Recolorear la imagen
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        //Adding the image
        image.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below capture the exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        //Info//
        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the data under the keys "titulo", "desc", "gif" and
                // "video"; opening it pauses the countdown in the same way as the info button.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Bottom Banner Adview
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Check if user has a premium subscription and hide the Bottom Banner Ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Ad visibility depends on the monthly flag: if it is set the banner is hidden, and if
            // it is false a banner ad is requested.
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

        //Set the preparation text
        TextView textPausa;
        textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default shared preferences hold the "pito" (whistle) and "voz" (voice) switches;
        // both are read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length is fixed at 50 seconds.
        duration = Integer.parseInt("50");

        //Count Down Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it empties as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the field: 50 s × 1000 = 50000 ms, counted down in 100 ms ticks.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                // Ticks update the display only while the step is neither paused nor left;
                // otherwise the timer cancels itself.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 maps the full length to 100: with 50 s, 50000 ms
                    // gives 100, 25000 ms gives 50 and 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (P6.this.duration * 10));
                    progressBar.setProgress(progress);

                    //Update timeRemaining variable
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pause takes effect here, up to one tick late; timeRemaining keeps the value
                    // from the last unpaused tick.
                    cancel();
                }
            }

            // On completion it plays the optional whistle, speaks the exercise name if voice is
            // on, empties the bar and opens M6.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String fin = ejercicioName;
                    ttsManager.initQueue(fin);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and every activity below it in the task,
                // so Back from M6 does not return to earlier steps.
                finishAffinity();
            }
        }.start();

        //Cerrar//
        ImageView Lcerrar = (ImageView) findViewById(R.id.buttonClose);
        Lcerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close dialog appears immediately, and the countdown pauses while it is open.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share//
        ImageView Lshare = (ImageView) findViewById(R.id.buttonShare);
        Lshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent shown through a chooser; the countdown pauses first.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar
        ImageView Lcontinuar = (ImageView) findViewById(R.id.continuar);
        Lcontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resuming speaks the localized resume prompt if voice is on, then restarts the
                // animation and clears both stop flags.
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Count Down using previous time remaining data
                long duration = timeRemaining;
                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer runs only for the remaining time but otherwise repeats the first
                // timer's tick and finish logic.
                countDownTimer = new CountDownTimer(duration, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still scaled by the full 50 s, so the bar carries on
                            // from where it stopped: 20000 ms left gives 40.
                            int progress = (int) (millisUntilFinished / (P6.this.duration * 10));
                            progressBar.setProgress(progress);

                            //Update timeRemaining variable
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Completion after a resume follows the same path as the first timer: whistle,
                    // voice, then M6 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String fin = ejercicioName;
                            ttsManager.initQueue(fin);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView Lpausa = (ImageView) findViewById(R.id.pausa);
        // Pause stops the GIF and sets isPaused, and speaks the pause prompt if voice is on; the
        // timer itself is cancelled on its next tick.
        Lpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //Left//
        ImageView image_left = findViewById(R.id.left);
        image_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that a tick still pending cancels the timer
                // instead of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String left = ejercicio0Name;
                    ttsManager.initQueue(left);
                }

                // Opens M5 with no transition animation; finish() removes only this activity,
                // unlike the completion path.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Rigth//
        ImageView image_rigth = findViewById(R.id.right);
        // Skipping forward stops the countdown like the left button, speaks the current exercise
        // name and opens M6 without waiting for the timer.
        image_rigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String rigth = ejercicioName;
                    ttsManager.initQueue(rigth);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Prepare Interstitial Ad for the next activity
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created here but is only shown from the exit button of the close
        // dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //AdListener for Interstitial Ad to load new ad once closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one is closed, so a loaded ad is ready the next
                // time the user exits.
                requestNewInterstitial();
            }
        });


        //Request call for InterstitialAd
        requestNewInterstitial();

    }

    /**
     * Function to start the gif image animation
     * when the activity becomes visible
     */

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the step was paused before the activity was
        // hidden.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it also speaks the resume
            // prompt when voice is on and uses timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Function to stop the gif image animation
     * when the activity is no longer visible
     */

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here and marked for auto-resume; a step the user had
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses the step and asks for confirmation through the
        // close dialog.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Function to setup Bottom Banner Ad
     */

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        final AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomAdRequest);
        // Both listener callbacks are empty, so the loaded banner simply stays in place.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * Constructing this object builds the confirmation dialog and shows it at once; no
         * reference is kept.
         */
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Cerrar//
            imageCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir//
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exiting clears the task and opens C5N3E5, showing the interstitial unless
                    // the monthly flag is set.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E5.class);
                    startActivity(intent);

                    //Check if user has premium subscription and disable InterstitialAd
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set so that any tick still pending cancels the timer.
                    isCanceled = true;

                }
            });

            //Continuar//
            buttonCont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Resuming the ad that has been paused previously
     */

    @Override
    public void onResume() {
        // The null check guards against the banner reference not being set.
        super.onResume();

        //ResumingAd
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pausing the ad when the activity has been paused
     */

    @Override
    public void onPause() {
        // The banner is paused together with the activity and resumed in onResume.
        super.onPause();

        //Pausing Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    /**
     * Handling the Ad when the activity has been destroyed
     */

    @Override
    public void onDestroy() {
        // The banner is destroyed here to release its resources.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     *  Request the interstitial Ad to show free user
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads asynchronously; showing depends on this load, and it is repeated after each close.
        mInterstitialAd.loadAd(adRequest);
    }
}
