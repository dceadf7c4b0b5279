/*
 * Runs the get-ready countdown shown before the exercise screen M14: it shows the exercise name
 * and a looping GIF, counts down 40 seconds on a text view and progress bar, and when the count
 * ends it plays a whistle and speaks the exercise name if the settings allow, then opens M14.
 * Pause, info, close, share and back all stop the GIF and set isPaused, and the running
 * CountDownTimer cancels itself on its next tick once it sees isPaused or isCanceled. The Start
 * button builds a new timer from timeRemaining, the value the last tick saved, so the count
 * resumes where it stopped. onStop and onStart halt and later resume a running count through
 * resumeOnStart. Subscription flags kept in PREF_FILE decide whether the banner and interstitial
 * ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.C5N1E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.DialogInfoClases5Nivel1Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent14.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    // GIF
    private GifImageView gifImageView;

    // Exercise data
    String ejercicioName;
    /**
     * Together with ejercicioName, these are set once in onCreate from string resources and
     * literals. The name, description, GIF file and video id are passed to DetailActCls when the
     * info row is tapped.
     */
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;
    /**
     * Spoken by the left button, which opens M13.
     */
    String ejercicio0Name;

    //ads
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate and requested again each time one is closed, so the close dialog's Salir
     * button has an ad to show to users without the monthly flag.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Holds one boolean per subscription product id, written with commit and read with false as
     * the default.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in every ad request built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Timer
    private int duration;
    /**
     * Count length in seconds, also used as the divisor base when turning milliseconds into the
     * progress value.
     */
    private ProgressBar progressBar;
    private TextView textView;


    // sound
    private SharedPreferences sharedPref;

    // Text to Speech
    private TTSManager ttsManager = null;


    /**
     * Set by every control that halts the count. Each onTick checks it and cancels the timer, so
     * the stop takes effect on the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen by the arrows or the close dialog. Besides stopping the timer,
     * it keeps onStop from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Only a tick that runs while not paused updates it, so after a pause it holds the last shown
     * value, for example 23400 ms, which Start then uses as the new timer's length.
     */
    private long timeRemaining = 0L; // Variable to store remaining time
    /**
     * Always the newest timer; Start cancels the old one before replacing it, so two timers never
     * drive the bar and onFinish at once.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running count and cleared by onStart, which then replays a
     * Start click.
     */
    private boolean resumeOnStart = false;


    // get the shared preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 makes the file private to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get the editor object to put values in shared preferences file
    private SharedPreferences.Editor getPreferenceEditObject()    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get a value from shared preferences for a given key
    public boolean getSubscribeItemValueFromPref(String productID){
        SharedPreferences pref = getPreferenceObject();
        // A product never saved returns false, so the user counts as unsubscribed until a true is
        // written.
        return pref.getBoolean(productID,false);

    }

    // Save subscribed item's value in a shared preferences
    public void saveSubscribeItemValueToPref(String productID, boolean value){
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so the value is stored before this method returns.
        prefEditor.putBoolean(productID,value).commit();

    }



    // ###########################################################################
    // CREATE
    // ###########################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock Screen Orientation to Portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set the content view
        setContentView(R.layout.activity_clase_ejercicio);



        // ##################################################
        // Button Information Dialog
        // ##################################################
        ImageView buttoninfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The listener only stops the GIF and marks the count paused; the running timer cancels
        // itself on its next tick.
        buttoninfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno14(P14.this);
            }
        });



        // ##################################################
        // Ejercicio
        // ##################################################

        // Name of previous exercise
        ejercicio0Name = getResources().getString(R.string.z45);

        // Name of this exercise
        ejercicioName = getResources().getString(R.string.z33);

        // Description of this exercise
        ejercicioDesc = getResources().getString(R.string.Desc_z33);

        // File name of the GIF
        ejercicioGif =  "z33.gif";

        // Video ID of the YOUTUBE Video
        ejercicioVideo =  "R4repvKqAmw";




        // Set Name
        TextView ejercicioNameText = findViewById(R.id.titulo);
        ejercicioNameText.setText(ejercicioName);




        // ##################################################
        // GIF
        // Load local gif file and start it
        // ##################################################
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory. If the file can't be opened, the
        // exception is ignored and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}




        // ##################################################
        // Button Ejercicio nr. 14
        // ##################################################
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the drawable's shape and replaces its colors with colorRojo.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // ##################################################
        // Background Circuit (number of Exercises)
        // ##################################################
        ImageView backgroundPlan = (ImageView) findViewById(R.id.image);
        backgroundPlan.setImageResource(R.drawable.clases_05);


        // ##################################################
        // LinearLayout
        // ##################################################
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        // Local copies captured by the listener below, holding the values assigned just above.
        final String finalEjercicioName = ejercicioName;
        final String finalEjeJercicioDesc = ejercicioDesc;
        final String finalEjeJercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                // The four values go out under the keys titulo, desc, gif and video.
                Intent i = new Intent(P14.this, DetailActCls.class);
                i.putExtra("titulo", finalEjercicioName);
                i.putExtra("desc", finalEjeJercicioDesc);
                i.putExtra("gif", finalEjeJercicioGif);
                i.putExtra("video",finalEjercicioVideo);
                startActivity(i);
            }
        });



        // ##################################################
        // Load Add
        // ##################################################
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Is user subscriped?
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is true the banner is hidden, and the
            // nested biyearly and yearly checks set the same visibility again. When it is false
            // the banner is loaded, whatever the other flags hold.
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








        // ##################################################
        // Timer
        // ##################################################
        // Set Text "Preparate"
        TextView mWarnWarmUp = findViewById(R.id.textPausa);
        mWarnWarmUp.setText(R.string.preparate);


        // Settings for whistle ("pito") and voice ("voz")
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Set the length of the countdown in seconds
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees reverses the bar's direction, so it drains from the opposite
        // side as progress falls.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);


        // Initialize the TTS manager
        ttsManager = new TTSManager();
        // The TTS engine is set up here, before the timer below starts and before any button can
        // ask it to speak.
        ttsManager.init(this);





        // Start timer on create
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // The first timer runs 40 * 1000 = 40000 ms and ticks every 100 ms. A tick that finds
            // either flag set cancels this timer and leaves timeRemaining at the previous tick's
            // value.
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    // Pause the timer
                    this.cancel();
                } else {
                    // Update the time remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0. The text shows whole seconds rounded down, so 39999
                    // ms shows 39.
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            // Both settings default to true when never stored, so the whistle and voice stay on
            // unless the user turned them off.
            public void onFinish() {
                // Play whistle
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Announce this exercise
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P14.this, M14.class);
                startActivity(i);
                // Passing zero for both animations makes the switch to M14 instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so Back from M14 does not return here; the arrow buttons use
                // finish instead.
                finishAffinity();
            }
        }.start();





        // ##################################################
        // Button Close
        // ##################################################
        ImageView buttoncerrar = (ImageView) findViewById(R.id.buttonClose);
        buttoncerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's Continuar and close icon only dismiss it, so the count stays paused
                // until Start is pressed.
                new DialogCerrarRutina(P14.this);
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ##################################################
        // Share Button
        // ##################################################
        ImageView buttoncompatirm = (ImageView) findViewById(R.id.buttonShare);
        buttoncompatirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                // isPaused is already set when the chooser covers this screen, so onStop does not
                // arm resumeOnStart and the count stays paused on return.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });





        // ##################################################
        // Button Start
        // ##################################################
        ImageView buttonstart = (ImageView) findViewById(R.id.continuar);
        buttonstart.setOnClickListener(new View.OnClickListener() {
            // Start also serves as resume: it speaks sn_weiter when voice is on, restarts the GIF,
            // clears both flags and replaces the timer with one of length timeRemaining. Pressing
            // it while the count runs restarts from the last saved tick, losing at most about 100
            // ms.
            public void onClick(View v) {
                // Read Text Weiter
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_wiever = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_wiever);
                }

                // start gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;



                // Resume the timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick interval as the first timer, but the length is what remained, for
                // example 23400 ms. Progress still divides by duration * 10, so the bar continues
                // from 58 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            // Pause the timer
                            this.cancel();
                        } else {
                            // Update the time remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings, then moves on to M14.
                    public void onFinish() {
                        // Finish
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioFinish = ejercicioName;
                            ttsManager.initQueue(ejercicioFinish);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P14.this, M14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });





        // ##################################################
        // Pause Button
        // ##################################################
        ImageView buttonpause = (ImageView) findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // stop gif
                gifImageView.stopAnimation();
                // isCanceled stays false, so this pause can be undone by Start, and onStop, seeing
                // isPaused, does not arm an automatic resume.
                isPaused = true;

                // Read Text Pause
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_stop);
                }

            }
        });



        // ##################################################
        // Previous and close Exercise
        // ##################################################
        ImageView buttoniz = (ImageView) findViewById(R.id.left);
        buttoniz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both set to true, will cease CountDownTimer
                isPaused = true;
                // isCanceled also keeps onStop, which runs after finish, from setting
                // resumeOnStart.
                isCanceled = true;

                // Announce previous exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0Finish = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Finish);
                }

                // Goes back to M13 and closes only this activity, unlike onFinish, which uses
                // finishAffinity.
                Intent i = new Intent(P14.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // ##################################################
        // Next Exercise
        // ##################################################
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both set to true, will cease CountDownTimer
                isPaused = true;
                isCanceled = true;

                // Announce this exercise
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioFinish = ejercicioName;
                    ttsManager.initQueue(ejercicioFinish);
                }

                // Skips the rest of the count and goes straight to M14, the screen the countdown
                // ends on, after announcing the same name onFinish would.
                Intent i = new Intent(P14.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // ##################################################
        // ads
        // ##################################################
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built with the application context. Its listener requests a fresh ad
        // after each close, and the first load is requested at the end of onCreate.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();





    }


    @Override
    protected void onStart() {
        super.onStart();

        // Restart the gif when the activity becomes visible
        gifImageView.startAnimation();
        // On first start resumeOnStart is false and only the GIF starts again. After onStop halted
        // a running count, performClick replays the Start button, so resuming also speaks
        // sn_weiter and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is halted here. A count already paused or canceled is left as the
        // user set it, so returning to the screen does not start it on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled right away here rather than on its next tick.
            countDownTimer.cancel();
        }

        // Stop the gif when not visible
        gifImageView.stopAnimation();
    }


    // ###########################################################################
    // DIALOG CERRAR RUTINA
    // ###########################################################################
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so callers only create the object.
         * Because it is cancelable, Back dismisses it and leaves the count paused.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Set dialog transparancy
            dialog.setCancelable(true);
            // A transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Inflate the custom layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The three views come from dialog_cerrar_rutina; only ButtonSalir does more than
            // dismiss.
            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The circuit screen is started, and this activity is finished below.
                    Intent i = new Intent(getApplicationContext(), C5N1E14.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and otherwise nothing happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Do nothing
                            }
                        }
                    } else {
                        // Show interstitial ad
                        mInterstitialAd.show();
                    }
                    // The timer was already paused when this dialog opened. isCanceled keeps it
                    // stopped while this screen finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish closes only this activity; C5N1E14 was already started above.
                    finish();
                }
            });

            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the count.
        new DialogCerrarRutina(P14.this);
        // stop gif
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // ###########################################################################
    // Ads
    // ###########################################################################
    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device before the interstitial loads it.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only from onCreate when the monthly flag is false. The listener's two callbacks
        // do nothing.
        mBottomBanner.loadAd(bannerRequest);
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
        // The null check keeps this call from failing if the layout has no av_bottom_banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused with the activity and resumed in onResume, so it does not keep
            // working while the screen is in the background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner together with the activity.
            mBottomBanner.destroy();
        }
    }

}
