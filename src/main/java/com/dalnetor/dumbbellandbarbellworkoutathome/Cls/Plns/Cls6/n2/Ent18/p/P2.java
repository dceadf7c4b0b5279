/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise name and its GIF from
 * assets, counts 40 seconds down on a text view and a progress bar, then whistles and/or speaks
 * according to the default preferences and moves on to M2. Pausing and cancelling go through the
 * shared isPaused and isCanceled flags. Each tick of the active CountDownTimer reads them and
 * cancels the timer once either is set, while timeRemaining keeps the last shown time so the
 * continue button can start a fresh timer from there. onStop and onStart use resumeOnStart to
 * pause and resume a running countdown across visibility changes. Subscription flags stored in
 * PREF_FILE decide whether the bottom banner loads and whether an interstitial shows when the user
 * leaves the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Stopped by every pause path and restarted by continue and by onStart.
     */
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also the divisor that scales milliseconds into a 0 to 100
     * progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path and cleared only by the continue handler.
     */
    private boolean isPaused = false;
    /**
     * Set when moving to M1 or M2 and when leaving the routine; cleared only by the continue
     * handler.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while playing; the continue handler restarts
     * from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue handler with a new timer each time, so it always refers to the
     * latest one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it paused a countdown that was running, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;


    /**
     * Spoken when the left button goes back to M1.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Holds the subscription flags, separate from the default preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A missing key reads as false, so a subscription never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every ad request built in this activity as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButton = (ImageView) findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button pauses like the pause button but without speaking; the countdown
                // stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);

        ejercicioName = getResources().getString(R.string.z39);

        ejercicioDesc = getResources().getString(R.string.Desc_z39);

        ejercicioGif = "z39.gif";

        ejercicioVideo = "GzjEFH4ioqY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        try {
            // The whole asset is read into memory because GifImageView takes a byte array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise is shown without its animation
        }

        ImageView imageViewEj2 = (ImageView) findViewById(R.id.ejer2);
        imageViewEj2.setImageResource(R.drawable.ic_ejercicios);
        imageViewEj2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageImage = (ImageView) findViewById(R.id.image);
        imageImage.setImageResource(R.drawable.clases_06);

        // Final local copies so the anonymous listener below can capture them and send them as
        // extras to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        /** LINK EJERCICIO */
        LinearLayout linkImage = (LinearLayout) findViewById(R.id.info);
        linkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown, which resumes only through the
                // continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipped 180 degrees so the draining bar empties toward the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // init TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // init count down timer
        final int maxTime = duration * 1000;
        countDownTimer = new CountDownTimer(maxTime, 100) {
            @Override
            public void onTick(long timeLeft) {
                // Pausing never cancels this timer directly. Its handlers only set the flags, and
                // the next tick (within 100 ms) cancels it. The last value of timeRemaining is
                // where a resume restarts.
                if (!isPaused && !isCanceled) // If timer is playing
                {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf((timeLeft / 1000)));

                    // timeLeft / (40 * 10) = timeLeft / 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    int progress=(int) (timeLeft/(duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = timeLeft;
                } else // if timer is paused/canceled
                {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // check preference if sound is enabled
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // check preference if sound is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // reset progress
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so the
                // next step starts alone.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();


        ImageView imageButtonClose = (ImageView) findViewById(R.id.buttonClose);
        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(P2.this);
                // The dialog opens first, then the countdown is flagged to stop on its next tick;
                // the dialog's continue button only dismisses it, so the timer resumes only
                // through this screen's continue button.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text body through the system chooser and pauses the
                // countdown like the other buttons.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView imageButtonContinuar = (ImageView) findViewById(R.id.continuar);
        imageButtonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check preference if sound is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    // The continue phrase is spoken before the countdown restarts.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // if play is clicked it continues with previous remaining time
                long remainingTime = timeRemaining;
                // init a new count down timer with remaining time
                if (countDownTimer != null) {
                    // The previous timer is cancelled so that only the new timer is left to count
                    // and reach onFinish.
                    countDownTimer.cancel();
                }
                // Restarts from the last remaining time. For example, a pause at 25300 ms restarts
                // at 25300 ms, and since progress is still scaled against the full 40 seconds, the
                // bar resumes at 25300 / 400 = 63.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) // If timer is playing
                        {
                            textView.setText(String.valueOf((timeLeft / 1000)));

                            int progress=(int) (timeLeft/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = timeLeft;
                        } else // if timer is paused/canceled
                        {
                            cancel();


                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: sound, speech, reset, then M2.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // reset progress
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView imageButtonPausa = (ImageView) findViewById(R.id.pausa);
        imageButtonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, keeping
                // the last timeRemaining for continue.
                isPaused = true;
                // check preference if sound is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView imageButtonLeft = (ImageView) findViewById(R.id.left);
        imageButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the still-running timer cancel on its next tick, so its
                // onFinish does not also start M2 after this activity has moved to M1.
                isPaused = true;
                isCanceled = true;

                // check preference if sound is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this activity closes.
                finish();
            }
        });

        ImageView imageButtonRight = (ImageView) findViewById(R.id.right);
        imageButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flagging as the left button, so the old timer stops instead of reaching
                // onFinish.
                isPaused = true;
                isCanceled = true;

                // check preference if sound is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips straight to M2, the same destination the timer reaches when it finishes.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each close so one is ready for the next show.
                requestNewInterstitial();
            }
        });
        // The first load happens at creation; the ad is shown only from the exit dialog.
        requestNewInterstitial();
    }

    /**
     * Builds and shows the exit dialog inside its constructor; no caller keeps the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the X and continue buttons;
            // all of these leave the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Finishing the whole task first and then starting the plan screen leaves that
                    // screen as the only activity of this flow.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, and resumes a countdown that
        // onStop paused; one the user paused stays paused.
        gifImageView.startAnimation();
        // Resumes through the continue button's handler, which also speaks the continue phrase
        // when "voz" is on and restarts from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at stop time is flagged for resuming; it is cancelled here
        // directly instead of waiting for a tick, and a countdown the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }





    @Override
    public void onBackPressed() {
            // custom dialog
            new DialogCerrarRutina(P2.this);
            // Back never leaves directly; it opens the exit dialog and pauses the countdown.
            gifImageView.stopAnimation();
            isPaused = true;

    }

    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner(){
        // Called only from onCreate in the branch without a monthly subscription; both listener
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // A hidden banner still receives resume, pause and destroy; the null check guards only
        // against the field being unset.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



}
