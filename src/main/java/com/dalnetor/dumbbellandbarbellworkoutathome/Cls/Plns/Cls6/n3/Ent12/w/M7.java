/*
 * Runs one timed exercise screen in a workout. onCreate fills in the exercise's name, GIF and
 * text, wires the buttons and starts a 45-second countdown. The isPaused, isCanceled and
 * timeRemaining fields are shared by the button listeners, the lifecycle callbacks and each timer
 * tick. A running timer stops itself on its next tick once either flag is set, and "continuar"
 * replaces it with a new timer that starts from the saved time. When the time runs out, or the
 * user presses left or right, the activity may speak a phrase, starts P7 or P8, and finishes
 * itself; banner and interstitial ads are shown depending on subscription flags stored in
 * preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer, the GIF and the TTS queue are all driven from the UI thread through listeners and
 * callbacks registered in onCreate.
 */
public class M7 extends AppCompatActivity {

    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Subscription flags live in this private preferences file, apart from the default preferences
     * that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public M7() {
    }

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that has never been stored, so a new install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId)
    {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value)
    {
        // commit() writes synchronously, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It is used both for the starting milliseconds and as the
     * progress divisor.
     */
    private int duration;
    /**
     * Both flags are checked on every tick. Setting either one makes the running timer cancel
     * itself on its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds saved at the last tick that ran, which is where "continuar" restarts
     * from. It is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btninfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the GIF and the countdown. Only "continuar" or a
                // restart in onStart resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno12 dialog = new DialogInfoClases6Nivel3Entreno12(M7.this);

            }
        });

        // Fixed data for this exercise. The next exercise's name is used only in spoken phrases.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView img =(ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo =(TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory. If it can't be read, the exception is swallowed
        // and the view stays blank while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous detail listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView iv7 =(ImageView) findViewById(R.id.ejer7);
        iv7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout InfoEjer =(LinearLayout) findViewById(R.id.info);
        InfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Setting up SharPreference instance
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With 45 here, the first timer starts at 45 × 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        // Ads at the bottom
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hide ads from subscribed users
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // This branch runs only when the monthly flag is set. The banner is loaded in the else
            // branch only when the monthly flag is false, so the biyearly and yearly checks nested
            // here never load the banner.
            mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            }
            }
        }else {
            // Load ads into Banner Ads
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the time saved at the last active tick. The old timer is cancelled
                // and a new one started.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked value. For example, pausing with 22500 ms left
                // restarts a 22.5-second countdown.
                long totalMillis = timeRemaining;

                // Cancelling first keeps two timers from ticking into the same views and fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to the progress bar: the divisor is 45 ×
                            // 10 = 450, so 45000 ms gives 100, 22500 ms gives 50 and 0 ms gives 0.
                            int currentProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentProgress);
                            // Only ticks that actually ran update this value, so a paused timer's
                            // final cancelled tick doesn't overwrite it.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stop the timer while paused or canceled
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    final String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still pending cancels the timer
                // instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The name is appended directly to the "pausa" string, with no separator added
                    // here.
                    final String phrase = getResources().getString(R.string.pausa) + ejercicioName.toString();
                    ttsManager.initQueue(phrase);
                }
                // Opens P7 with no transition animation and removes this screen from the back
                // stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it announces the next exercise and opens P8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String phrase = getResources().getString(R.string.pausa) + ejercicioNext.toString();
                    ttsManager.initQueue(phrase);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnclose = (ImageView) findViewById(R.id.buttonClose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog by itself; the returned object isn't
                // used.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //BOTÓN COMPARTIR
        ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND shown through a chooser. The countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it empties from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        //Init Text to Speech manager
        ttsManager = new TTSManager();
        // Must be ready before any button that queues speech can be pressed, and before the timer
        // can reach onCountdownFinish.
        ttsManager.init(this);

        // The int multiplication is done before widening to long, which is fine at 45 × 1000 =
        // 45000.
        long totalMillis = duration*1000;

        // The initial countdown. It uses the same tick logic as the one built in "continuar", but
        // starts from the full duration.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentProgress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Stop the timer while paused or canceled
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing an interstitial requests a new one, so another is loading for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //inicio Gif
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. Clicking "continuar" restarts from
        // timeRemaining and also speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resumption. A screen the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //detener Gif
        gifImageView.stopAnimation();
    }


    /**
     * Confirmation dialog for leaving the routine. Both the close icon and the continue button
     * only dismiss it, and the countdown stays paused.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                public void onClick(View v) {
                    // Clears this task's activities first, then starts the routine overview as the
                    // new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));
                    // The interstitial is shown only when the monthly flag is false. When it is
                    // set, the nested checks do nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }
                    else {
                        // show the ad
                        mInterstitialAd.show();
                    }
                    // Makes any leftover tick cancel the timer, so onCountdownFinish doesn't
                    // navigate after the user has exited.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly. It pauses everything and asks for confirmation through the
        // same dialog as the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero. It takes the same path as the right button, and also
     * resets the bar and plays the whistle unless "pito" is false.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String phrase = getResources().getString(R.string.pausa) + ejercicioNext.toString();
            ttsManager.initQueue(phrase);
        }
        //Stop the activity
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Loads the banner with a test-device request. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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

    /**
     * Forwards the activity's lifecycle to the banner so it pauses, resumes and is released along
     * with the screen.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request a new interstitial.
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial closes.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
