/*
 * Runs one timed exercise step. It shows the exercise title and an animated GIF from assets,
 * counts down 30 seconds on a text view and a progress bar, then plays a whistle and speaks the
 * exercise name before opening M4 with finishAffinity(). The pause, continue, back (M3), next
 * (M4), info, share and close controls all work through two shared flags, isPaused and isCanceled,
 * which each timer tick checks before touching the views. A paused timer cancels itself and leaves
 * its last tick in timeRemaining, from which the continue button builds a new timer, while onStop
 * and onStart use resumeOnStart to halt a running countdown while hidden and resume it afterwards.
 * Ads appear only when the monthly flag in the private preference file is false, and the whistle
 * and voice follow the "pito" and "voz" keys of the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /* Tts voice code */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    /**
     * Set true by the pause, info, share and close controls, by back and next, by onBackPressed
     * and by onStop. Only the continue button clears it, so a paused countdown never restarts on
     * its own.
     */
    private boolean isPaused = false;
    /**
     * Set by back, next and the dialog's exit button so that any tick still arriving cancels its
     * timer instead of updating views on a screen that is going away. The continue button clears
     * it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views. It starts at 0 and is only
     * written inside onTick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14,ejer15;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioVideo, ejercicioGif;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preference file that holds the subscription flags read and written by the helpers
     * below. It is separate from the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A flag that was never saved reads as false, so a missing subscription key counts as not
        // subscribed.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread. Its boolean result is ignored here.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when the back button leaves for M3, and ejercicioName is spoken
        // when the step moves on to M4.
        ejercicio0Name = getResources().getString(R.string.est_50);
        ejercicioName = getResources().getString(R.string.est_04);
        ejercicioDesc = getResources().getString(R.string.Desc_est_04);
        ejercicioGif = "est_04.gif";
        ejercicioVideo = "ydIw8LBEdWA";

        // ejer8 to ejer15 belong to the shared layout and are all hidden on this screen.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView takes its input as a
            // byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF stays empty if the asset can't be read
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_07);

        // The info listener hands these values to DetailActCls under the extras "titulo", "desc",
        // "gif" and "video".
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing before opening the details means the timer cancels at its next tick.
                // Because isPaused is already true when onStop runs, resumeOnStart stays false and
                // the user must press continue on return.
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        /* Get bottom ad */
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks only hide it again; when it is false the banner is loaded.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Initialize the SharedPreference object
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds, here 30. It feeds both the timer's start value and the
        // progress scale.
        duration = Integer.parseInt("30");


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so its shrinking progress runs from the
        // opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        /* Init tts */
        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // 30 seconds × 1000 gives a first timer of 30000 ms.
        long milisenconds = duration * 1000;


        /* Timer */
        countDownTimer = new CountDownTimer(milisenconds, 100) {

            @Override
            public void onTick(long l) {

                // The flags are checked on every tick, so the pause and navigation controls never
                // stop the timer directly; the next tick does it.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(l / 1000));
                    // Converts the milliseconds left into a 0–100 scale. With duration 30 the
                    // divisor is 300, so l = 30000 gives 100, l = 15000 gives 50, and the text for
                    // l = 14999 shows 14.
                    int progrez = (int) (l / (duration * 10));
                    progressBar.setProgress(progrez);
                    timeRemaining = l;

                } else {
                    // The last values written to timeRemaining and the views stay as they were,
                    // which is what the continue button resumes from.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // make a sound
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Say the name of the exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsVoice = ejercicioName;
                    ttsManager.initQueue(ttsVoice);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() also closes the activities below this one in the task that
                // share its affinity, so going back from M4 does not return to the earlier steps
                // of the routine.
                finishAffinity();
            }

        }.start();


        // Show dialog Cerrar Rutina
        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so the object is not kept.
                // Closing the dialog leaves the timer paused until continue is pressed.
                new P4.DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Say "weiter"
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the timer restarts, so it also plays when onStart resumes
                    // through performClick.
                    String ttsVoice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsVoice);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks update the views again, including
                // after back, next or exit had set isCanceled.
                isCanceled = false;

                long milisenconds = timeRemaining;
                // Cancelling the old timer first leaves a single timer driving the views and
                // reaching onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the last remaining time but keeps the original
                // progress scale. For example, 12000 ms left gives 12000 / 300 = 40, so the bar
                // continues where it stopped.
                countDownTimer = new CountDownTimer(milisenconds, 100) {

                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            int progrez = (int) (l / (duration * 10));
                            progressBar.setProgress(progrez);
                            timeRemaining = l;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Say the name of the exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsVoice = ejercicioName;
                            ttsManager.initQueue(ttsVoice);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The pause button does not cancel the timer itself; the next tick sees the flag
                // and cancels.
                isPaused = true;

                // Say "pause"
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsVoice);
                }

            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set before leaving, so the running timer cancels at its next tick
                // instead of reaching onFinish and opening M4.
                isCanceled = true;

                // Say the name of the previous exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsVoice = ejercicio0Name;
                    ttsManager.initQueue(ttsVoice);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, plain finish() closes only this screen.
                finish();
            }
        });


        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Say the name of the exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsVoice = ejercicioName;
                    ttsManager.initQueue(ttsVoice);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // The boolean result of this call is not used.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading a new interstitial once the shown one is closed, so a later exit
                // has an ad to show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener, so it speaks its phrase,
            // restarts the GIF and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is still running. A countdown the user paused stays paused
        // after returning, because resumeOnStart is not set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the close dialog.
        new P4.DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {

        /**
         * Builds and shows a title-less, cancelable dialog with a transparent background. The
         * close icon and the continue button only dismiss it, while the exit button opens C7Act,
         * shows the interstitial unless the monthly flag is set, marks the countdown canceled and
         * finishes this screen.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // C7Act is started before the interstitial is shown, and this screen finishes
                    // right after.
                    startActivity(new Intent(getApplicationContext(), C7Act.class));

                    // SubscriptionStatus (MONTHLY)
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // SubscriptionStatus (BIYEARLY)
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            // SubscriptionStatus (YEARLY)
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        // Show inter ad if isn't purchased
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled makes any tick still arriving from the existing timer
                    // cancel it instead of updating views after finish().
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

    //Method to load an interstitial ad
    private void requestNewInterstitial() {
        // Each load builds a fresh request with DEVICE_ID registered as a test device. The ad
        // loads in the background and is only shown from the exit dialog.
        AdRequest adRequest = new AdRequest.Builder()
                // Remove after finishing the app
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }

    // Method to set up the bottom banner ad
    private void setUpBottomBanner() {

        /* Get Ad Request and load ad */
        AdRequest adRequest = new AdRequest.Builder()
                // Remove after finishing the app
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd is called, and both of its callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }


            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes and pauses the banner in step with the activity lifecycle. The null checks cover
        // the case where the banner view could not be found.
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
        if (mBottomBanner != null)

            mBottomBanner.destroy();
    }


    /**
     * The app's default preferences, assigned in onCreate and read by the timer and button
     * listeners for the "pito" and "voz" switches.
     */
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It is set to 30 in onCreate and used as the progress divisor
     * base (duration × 10).
     */
    private int duration = 0;

    private ProgressBar progressBar;
    private TextView textView;

}
