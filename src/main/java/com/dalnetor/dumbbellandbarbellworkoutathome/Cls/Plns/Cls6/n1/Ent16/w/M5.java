/*
 * Runs one timed exercise screen. It shows the exercise title and a looping animation, counts down
 * 40 seconds with a text readout and a progress bar, then moves on to P6 with an optional whistle
 * and spoken announcement. Every control sets the isPaused and isCanceled flags, and each timer
 * tick checks them. timeRemaining keeps the last ticked value, so the resume button and onStart
 * can build a new timer from it. Buttons open P5 or P6, an exercise detail screen, an info dialog,
 * a share chooser or the exit dialog, and each one stops the countdown. Ads are shown only while
 * the monthly subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity
{
    /**
     * Shows the whole seconds left and is rewritten on every running tick.
     */
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor in the progress formula.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * A running timer cancels itself on its next tick once this flag or isCanceled is true, so a
     * stop takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for P5, P6 or the exit path; only the resume button clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart restarts just that case.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID="YOUR_TEST_DEVICE_ID";

    // become preference object
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // become preference edit object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // get Subscribe Item Value from preference object
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false when the key is absent, so a device with no stored purchase reads as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // save subscribe value to preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning; its boolean result is not used here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Filled in onCreate; ejercicioNext is the name announced before moving on to P6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The countdown stops here and stays stopped after the dialog, until the resume
                // button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo ="8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView backdrop_clase= findViewById(R.id.image);
        backdrop_clase.setImageResource(R.drawable.clases_06);

        TextView titulo_clase= findViewById(R.id.titulo);
        titulo_clase.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // On an IOException the view gets no bytes, and the screen carries on without an
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous listener below capture the values as they are at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView material= findViewById(R.id.ejer5);
        material.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mButtons = findViewById(R.id.info);
        // After returning from DetailActCls the countdown stays paused: isPaused was already true
        // when onStop ran, so resumeOnStart is not set.
        mButtons.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The default preferences hold "voz" and "pito"; both count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, which becomes 40000 ms for the first timer.
        String timeString = "40";

        duration = Integer.parseInt(timeString);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, and the nested
        // checks also only hide it. When it is false the banner is set up and loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); //init and load banner ads at the bottom
        }

        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are cleared before the new timer exists, because its ticks check
                // them; left set, the timer would cancel itself on its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long milliseconds = timeRemaining;

                // The old timer is cancelled outright because, with the flags just cleared, it
                // would otherwise keep ticking alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled)
                        {
                            cancel();
                        }

                        else
                            {
                            // Integer division gives whole seconds, so 39999 ms shows as 39.
                            textView.setText((String.valueOf((millisUntilFinished / 1000))));
                            // The formula is millis / (duration * 10), which is millis / 400 for
                            // 40 s. So 40000 gives 100, 20000 gives 50 and 399 gives 0, and the
                            // bar drains from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update time remaining
                        }
                    }

                    public void onFinish()
                    {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but no click can run before onCreate
                // returns.
                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The timer ends on its next tick, and timeRemaining keeps the last value for the
                // resume button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are set so the timer cancels on its next tick while the activity
                // finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak2 = getResources().getString(R.string.pausa);
                    String textToSpeak = ejercicioName;

                    // Speaks the pausa phrase followed by this screen's own exercise name, with no
                    // separator.
                    ttsManager.initQueue(textToSpeak2 + textToSpeak);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Does the same as the countdown ending, but with no whistle and no progress
                // reset.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String textToSpeak2 = getResources().getString(R.string.pausa);
                    String textToSpeak = ejercicioNext;

                    ttsManager.initQueue(textToSpeak2 + textToSpeak);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The exit dialog appears and the countdown stops; only its leave button ends the
                // routine.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, which stays paused on return, just as with the
                // detail screen.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS engine is initialised with this activity before the first timer starts, since
        // onFinish and the buttons speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long milliseconds = duration * 1000;

        // The first countdown starts as soon as onCreate reaches this point, using the same tick
        // logic as the resume timer.
        countDownTimer = new CountDownTimer(milliseconds, 100)
        {
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled)
                {
                    cancel();
                }
                else
                    {
                    textView.setText((String.valueOf((millisUntilFinished / 1000))));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish()
            {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is requested now and again each time one is closed, so it is reloaded
        // for a later exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));                           // Interstitial Adds

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The animation restarts here, and a countdown paused by onStop resumes. One the user
        // paused stays paused until the resume button is pressed.
        gifImageView.startAnimation();
        // On the first start this flag is false, so the timer begun in onCreate is not duplicated.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the resume handler: a new timer from timeRemaining, plus the spoken resume
            // phrase when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Example: leaving the app with 25 showing sets resumeOnStart, and returning restarts from
        // the last ticked value, about 25000 ms. The timer is cancelled directly here instead of
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the exit dialog instead of closing the screen, and it pauses the countdown
        // the same way the close button does.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // The bar is set to empty, and the whistle plays only when "pito" is on.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String textToSpeak2 = getResources().getString(R.string.pausa);
            String textToSpeak = ejercicioNext;

            // Announces the pausa phrase plus the next exercise name, then opens P6 with no
            // transition and finishes this screen.
            ttsManager.initQueue(textToSpeak2 + textToSpeak);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {
        // Each request lists DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The banner follows the activity lifecycle even when it is hidden for subscribers,
        // because it is still found in the layout.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial()
    {
        // A fresh request is built for every load, including the reloads after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Load the interstitial ad
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog in its constructor; the instance is not kept. The dialog is
     * cancelable, so back or an outside tap dismisses it like the close and continue buttons. None
     * of these clears isPaused, so the countdown stays paused until resume is pressed.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context mContext)
        {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button butonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            butonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // finishAffinity closes the activities of this task, and the routine's start
                    // screen, Clase6Nivel1Entreno16, is opened in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel1Entreno16.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Set so that no stray tick can update views after leaving; the countdown was
                    // already paused when the dialog opened.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
