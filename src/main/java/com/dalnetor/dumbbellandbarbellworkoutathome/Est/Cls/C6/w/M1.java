/*
 * Runs one timed exercise step: it shows the exercise title, a looping GIF from assets and a fixed
 * image, then counts down 25 seconds on a text field and a progress bar. When the count ends it
 * may whistle and announce the next exercise, then opens P2 and finishes. Pause, play, skip, exit
 * and lifecycle callbacks all share the isPaused and isCanceled flags and timeRemaining. A running
 * timer stops itself on its next tick once either flag is set, and play builds a fresh timer from
 * the stored remaining time. Subscription flags in a private preference file decide whether the
 * banner ad loads and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.C6Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) toggles, both
     * of which count as on when unset.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or hides the screen; the timer's next tick sees it and
     * cancels, so time stops counting.
     */
    private boolean isPaused = false;
    /**
     * Set by skip, left and exit-dialog actions; onStop uses it with isPaused to decide whether a
     * timer was running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused, used by play as the start value of
     * the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes automatically only after a
     * stop that interrupted the count.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in whole seconds; onTick also uses it to scale the progress value.
     */
    private int duration;

    /**
     * Icons of other exercises in the shared layout, all hidden because this screen shows one
     * exercise.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file that holds only the subscription booleans, separate from the default
     * preferences used for sound options.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item)
    {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value)
    {
        // commit writes synchronously, so the value is on disk when this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The title, description, GIF asset and next-exercise name set here feed the title view,
        // the info screen and the spoken cue.
        ejercicioName = getResources().getString(R.string.est_08);
        ejercicioDesc = getResources().getString(R.string.Desc_est_08);
        ejercicioGif = "est_08.gif";
        ejercicioVideo = "uyuu4ur-XpY";
        ejercicioNext = getResources().getString(R.string.est_09);

        ejer8 = findViewById(R.id.ejer8); ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);
        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.est_clases_06);

        TextView  titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
                try {
                    // Reads the whole GIF asset into memory and hands the bytes to the view; if
                    // the asset cannot be opened, the view stays empty and the screen carries on.
                    byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                    gifImageView.setBytes(bytes);
                    gifImageView.startAnimation();
                }catch (IOException ex){}

        // Final copies let the anonymous info listener capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the count, and it does not resume on return because
                // onStop then sees isPaused and does not set resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(M1.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sDuration = "25";
        // Gives 25 seconds, which becomes 25000 ms for the first timer below.
        duration = Integer.parseInt(sDuration);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; when it is true the nested
        // checks leave the banner hidden the same way.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            setUpBottomBanner();
        }

        //play
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming clears both flags before the new timer exists, so its first tick does
                // not cancel itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never tick at the same time into the
                    // shared fields.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10, so progress is the percentage of the full
                            // time left: with 25 s, 25000 ms gives 100 and 12500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so after a pause it holds the value
                            // play should restart from.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog sets both flags, so closing the dialog with "continue"
                // leaves the count stopped until play is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick, so it cannot
                // also reach onCountdownFinish and open P2 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch to the next step instant.
                overridePendingTransition(0,0);

            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               DialogCerrarRutina dialog =new DialogCerrarRutina(M1.this);
               gifImageView.stopAnimation();
               // Unlike the left arrow, this only pauses; isCanceled stays false.
               isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing first means the count does not keep running while the share chooser is
                // open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it fills and empties.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created here, after the click listeners are set, but before any of them can fire, so
        // their initQueue calls find a ready manager.
        ttsManager.init(this);

        // Start a countdown timer
        long countdownDuration = duration * 1000;
        // The first timer starts as soon as the screen is created, with no play press needed.
        countDownTimer = new CountDownTimer(countdownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is ignored; loading starts only in requestNewInterstitial below.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the play button's listener so resuming uses the same timer setup as a
            // user tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually counting is paused here and marked to resume; one already
        // paused or canceled by the user stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key does not leave at once; it opens the exit dialog and pauses, leaving
        // isCanceled unchanged.
        DialogCerrarRutina dialog =new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Define a method to handle the countdown timer finish event
    private void onCountdownFinish() {
        // Update the progress to 0
        progressBar.setProgress(0);


        // Whistle and speech are separate toggles, so either, both or neither may play before the
        // next step opens.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Speaks the pause phrase followed by the next exercise's name, so the user hears what
            // comes next.
            String texto = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(texto);
        }
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0,0);

        // Finishing removes this step from the back stack, so back from P2 does not return to a
        // finished timer.
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID and starts the load; the listener callbacks below do
        // nothing.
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
        // The null checks cover the case where onCreate did not get as far as assigning the
        // banner.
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
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*************************
     * CUSTOM DIALOG CLASS
     ******************************/

    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, and like the
            // close and continue buttons this only dismisses it.
            d.setCancelable(true);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the C6Act screen before this one finishes, so the user lands there on
                    // exit.
                    startActivity(new Intent(getApplicationContext(), C6Act.class));

                    // As with the banner, only the monthly flag decides: unsubscribed users get
                    // the interstitial, while the nested checks have no effect on the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Stops any running timer. This activity is then finished.
                    isCanceled = true;
                    d.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the pause flags as the opener set them, so the count
                    // resumes only through play.
                    d.dismiss();
                }
            });
            d.show();
        }
    }
}
