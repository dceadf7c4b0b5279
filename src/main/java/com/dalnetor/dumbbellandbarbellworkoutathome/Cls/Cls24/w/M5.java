/*
 * Runs one timed exercise screen of a routine. It shows the exercise title and a looping animation
 * read from assets, then counts down 50 seconds on a text view and a progress bar, announces the
 * next exercise, and moves to P6. The click handlers, the two timers and the lifecycle callbacks
 * share the isPaused, isCanceled and timeRemaining fields: a tick that sees either flag cancels
 * its timer, and the resume button builds a new timer from the last remaining time. The arrow
 * buttons jump to P5 or P6. The bottom banner is loaded only when the stored monthly subscription
 * flag is false; the interstitial is always requested but shown on exit under that same condition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Voice prompts and the whistle depend on the "voz" and "pito" keys in default preferences, while
 * subscription flags come from the separate MyPrfDB file.
 */
public class M5 extends AppCompatActivity {

    /**
     * The five ejercicio fields are filled once in onCreate. The name, description, animation and
     * video are passed to DetailActCls, and ejercicioNext is spoken when moving forward.
     */
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioNext;

    /**
     * Countdown length in seconds. The timer multiplies it by 1000 for its length and by 10 as the
     * divisor for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused and isCanceled are only set by click handlers and lifecycle callbacks; each timer
     * checks them on every tick instead of being stopped directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It stays 0 until the first tick, and the
     * resume button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so a countdown the user paused stays
     * paused when the screen returns.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed to portrait, so rotation never recreates the activity or restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z54);
        ejercicioDesc = getResources().getString(R.string.Desc_z54);
        ejercicioGif = "z54.gif";
        ejercicioVideo = "8ZT4m47m0bU";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =(GifImageView)findViewById(R.id.gifImageView);
        // When the asset can't be opened, the exception is ignored and the view shows no
        // animation; the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies let the anonymous click listener below read the values.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown halts on its next tick and
        // waits for the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M5.this , DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);



                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String countDownTime = "50";


        // Set duration to 50 seconds
        duration = Integer.parseInt(countDownTime);



        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Pauses the animation and the countdown before showing the class info dialog.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases24NoEquip(M5.this);

            }
        });

        //for anuncios

        this.mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: the banner is hidden when it is true, whatever the other
        // two flags hold, and loaded otherwise.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            this.mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                this.mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    this.mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resume: clears both flags, cancels any old timer, and starts a new one from
        // timeRemaining rather than from the full duration.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the text and progress bar update ten times a second.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example: 25000 ms left divided by 500 gives progress 50; at the
                            // start, 50000 / 500 gives 100.
                            int progressValue = (int) (millisUntilFinished / (duration*10)); // Percentage of time remaining
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice prompt is on unless "voz" was stored as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }

            }
        } );

        // Pause only sets the flag; the running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value for resuming.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
                isPaused = true;
            }
        } );

        ImageView left = (ImageView)findViewById(R.id.left);
        left .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer stop updating before this screen is
                // replaced by P5.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.pausa);

                    String pausa = ejercicioName;
                    // The prompt and the exercise name are joined with no separator.
                    ttsManager.initQueue(title+pausa);
                }
                Intent intent = new Intent(M5.this, P5.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } );


        ImageView right = (ImageView)findViewById(R.id.right);
        // Same as the left arrow, but announces ejercicioNext and opens P6, the same target as a
        // finished countdown.
        right  .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.pausa);

                    String pausa = ejercicioNext;
                    ttsManager.initQueue(title+pausa);
                }
                Intent intent = new Intent(M5.this, P6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        } );


        //  Botones    ************************************************************************************
        //atras
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the countdown; the dialog's continue button
                // does not restart it.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });


        //Share app
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Sharing pauses the countdown, which stays paused until the resume button is pressed.
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused=true;
                Intent shareText = new Intent(Intent.ACTION_SEND);
                shareText.setType("text/plain");
                shareText.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareText, "Share with"));

            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created here, before any click or tick callback can run, so the handlers above can use
        // ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of duration*1000 ms, 50000 for 50 seconds, with the same tick logic as
        // the resume timer.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressValue = (int) (millisUntilFinished / (duration*10)); // Percentage of time remaining
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();





            /*  Adds  Interstitials  ***********************************************************************************/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Read the ad id from resouces.

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();



        // Loads a new ad after each close, so a later exit can show a fresh one.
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
        gifImageView.startAnimation();
        // Resumes through the continue button's own handler, which rebuilds the timer from
        // timeRemaining and plays the spoken resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and flagged for resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Confirmation dialog. Its constructor builds the dialog, wires the three buttons and shows
     * it, so creating an instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Starts Cl24Act before the interstitial and finish, so the routine list sits
                    // under the ad.
                    Intent intento2 = new Intent(getApplicationContext(), Cl24Act.class);
                    startActivity(intento2);

                    // The interstitial is shown only when monthlyId is false. The nested checks do
                    // nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any pending tick from updating views while the activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Dismisses only; the countdown stays paused until the resume button is
                    // pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches its end: zeroes the bar, plays the optional whistle and
     * voice prompt, then replaces this screen with P6.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0); // Set progress to zero


        // The whistle is on unless "pito" was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String title = getResources().getString(R.string.pausa);

            String pausa = ejercicioNext;
            ttsManager.initQueue(title+pausa);
        }

        Intent intent = new Intent(this, P6.class);
        startActivity(intent);
        // The zero arguments turn off the transition animation, so the next exercise screen
        // appears in place.
        overridePendingTransition(0, 0);
        finish();
    }



     /*  Adds  ***********************************************************************************/

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false. The request is tagged with
        // DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd has been called, and both callbacks are empty.
        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner is paused and resumed with the activity. The null check guards against a layout
     * without the banner view.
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

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds a request with the same test device tag and loads the interstitial. It runs once from
     * onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
