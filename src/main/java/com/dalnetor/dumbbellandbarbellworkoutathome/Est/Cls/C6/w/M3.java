/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise's looping GIF from
 * assets, counts down 25 seconds with a progress bar and spoken cues, and then opens the P4
 * screen. One CountDownTimer at a time is steered by two shared flags, isPaused and isCanceled,
 * which the buttons, lifecycle callbacks and close dialog set; the timer checks them on each tick
 * and cancels itself, while timeRemaining keeps the last millisecond count so Play can build a new
 * timer from it. The arrow buttons jump to P3 or P4, and the close dialog returns to C6Act. Banner
 * and interstitial ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Eight layout icons that onCreate hides on this screen.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Passed unchanged to DetailActCls as the "video" extra.
     */
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when the screen moves on to P4.
     */
    String ejercicioNext;



    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    ///Boolean
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        // A missing key reads as false, so a device with no stored purchase counts as unsubscribed
        // and is shown ads.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    // Save Purchase status to Preferences
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously before returning, so a read right after sees the new value.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and the arrows; the running timer notices it on its next
     * tick and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving the screen so a tick still in flight cancels instead of calling
     * onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; it also scales the progress bar value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /**
     * Last millisecond count seen by a tick while running; Play restarts the countdown from this
     * value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ejercicioName = getResources().getString(R.string.est_17);
        ejercicioDesc = getResources().getString(R.string.Desc_est_17);
        ejercicioGif = "est_17.gif";
        ejercicioVideo = "F1190s7XwEc";
        ejercicioNext = getResources().getString(R.string.est_18);

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory before playback; on an IOException the view
        // stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies captured by the info listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout layoutbotoninfo = (LinearLayout) findViewById(R.id.info);
        layoutbotoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses both the GIF and the countdown; the user
                // resumes with Play.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M3.this,DetailActCls.class);
                myIntent.putExtra("titulo",titulo);
                myIntent.putExtra("desc",desc);
                myIntent.putExtra("gif",gif);
                myIntent.putExtra("video",video);
                startActivity(myIntent);
            }
        });
        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, both read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 25 seconds gives a 25000 ms countdown and a progress divisor of 250.
        duration = Integer.parseInt("25");

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and only otherwise loaded; the
        // inner checks just repeat the hide.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CountDownTimer cannot be restarted after cancel, so Play discards any old one
                // and builds a new timer from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100){

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // millisUntilFinished / (duration * 10) turns the remaining time into
                            // 0 to 100: 25000 / 250 = 100 at the start, 12500 / 250 = 50 halfway,
                            // 0 at the end.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }
                        else
                        {
                            // Cancelling from inside onTick stops further ticks and also prevents
                            // onFinish, so a paused countdown never advances the screen.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Each spoken cue is gated by the same "voz" switch.
                if(sharedPref.getBoolean("voz",true))
                {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag, so the countdown stops on the next tick, at most 100
                // ms later, with timeRemaining holding the last shown value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true))
                {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer cannot fire onCountdownFinish
                // after this screen has started P3.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String message = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(message + next);
                }
                // The zero transition arguments switch screens without animation, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(M3.this,P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward goes to the same P4 screen that the countdown opens when it
                // ends, announcing the next exercise first.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String message = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(message + next);
                }
                Intent intent = new Intent(M3.this,P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the timer is paused
                // behind it.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the exercise and offers a fixed text link through the system
                // chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar, whose value falls from 100 to 0, appear to drain
        // from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set but before any click can
        // arrive, since input is only delivered once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;
        // The first countdown starts right away: 25 × 1000 = 25000 ms, ticking every 100 ms; the
        // label shows whole seconds, e.g. 24999 / 1000 = 24.
        countDownTimer = new CountDownTimer(time, 100){

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The ad listener reloads after each close so a new interstitial is ready for the next
        // exit through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // onStart also runs right after onCreate, when resumeOnStart is still false and nothing is
        // resumed.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the Play button's listener so the timer, flags and voice cue
            // are handled in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user had paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by either timer's onFinish when the countdown reaches zero without being paused or
     * cancelled.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // Whistle and voice are independent switches; with both on, the whistle is started before
        // the next exercise's name is queued.
        if(sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true))
        {
            String message = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(message + next);
        }
        Intent intent = new Intent(this,P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Loads the bottom banner; reached only for users without the monthly flag, and its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // The banner field is assigned in onCreate, so the null checks cover only a lifecycle call
        // made before it was set.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Modal confirmation for leaving the routine, with close, exit and continue controls.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);

            // A colour value of 0 is fully transparent, so only the dialog layout's own background
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine list; the dialog is dismissed at the end.
                    Intent intent = new Intent(getApplicationContext(),C6Act.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        // The interstitial is shown only when the monthly flag is false, right
                        // after C6Act is started.
                        mInterstitialAd.show();
                    }
                    // The flag makes the running timer cancel on its next tick instead of later
                    // advancing to the next exercise.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continuing only dismisses the dialog; the countdown stays paused until the
                    // user presses Play.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
