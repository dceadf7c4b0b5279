/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and looping
 * animation, counts down 40 seconds with a text readout and a progress bar, then whistles, speaks
 * the next exercise and moves on to P14. Both timer variants read the shared isPaused and
 * isCanceled flags on each tick and cancel themselves once either is set, leaving the last
 * remaining time in timeRemaining so the start button can rebuild a timer from that point. The
 * left and right buttons jump to P13 or P14, and a close dialog can leave to C1ActM6. Subscription
 * booleans in a private preferences file decide whether the bottom banner is loaded and whether an
 * interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity
{
    private GifImageView gifImageView;
    /**
     * Name of the preferences file holding the subscription booleans, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds; it also scales the progress value, so it must be nonzero before
     * any tick runs.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick; setting it makes the running timer cancel itself at its next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused it stops ticks, and onStop skips its resume
     * bookkeeping when either flag is set.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick; the start button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * The most recently started timer, kept so a new start or onStop can cancel it and two timers
     * never update the views together.
     */
    private CountDownTimer currentTimer;
    /**
     * Set by onStop when the countdown was running, so onStart restarts it by simulating a
     * start-button press.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String prfName) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(prfName, false);
    }
    public void saveSubscribeItemValueToPref(String prfName, boolean valueToSave){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(prfName, valueToSave).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        this.ejercicioName = this.getResources().getString(R.string.z38);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_z38);
        // Asset file name, read from the assets folder below and passed to the detail screen.
        this.ejercicioGif = "z38.gif";
        this.ejercicioVideo = "8XToAM3I8YE";
        this.ejercicioNext = this.getResources().getString(R.string.z101);
        ImageView imageHeader;
        imageHeader = (ImageView)findViewById(R.id.image);
        imageHeader.setImageResource(R.drawable.clases_01);

        TextView textTitulo;
        textTitulo = (TextView)findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory and hands the bytes to the view; if the asset
        // can't be read, the screen carries on with no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into final locals so the info click listener can capture them.
        final String title = this.ejercicioName;
        final String description = this.ejercicioDesc;
        final String gifName = this.ejercicioGif;
        final String videoId = this.ejercicioVideo;

        int drawableResId = R.drawable.ic_tool_8;
        ImageView imagenHerramienta;
        imagenHerramienta = (ImageView)findViewById(R.id.ejer13);
        imagenHerramienta.setImageResource(drawableResId);

        LinearLayout linearLayout;
        linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the animation and the countdown, so the exercise doesn't run
        // on while the user reads.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // default to on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds; the initial timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //DIALOG INFO
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog also sets the pause flag, so the timer stops at its next tick until the
        // start button is pressed.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM6(M13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only with none set is an ad
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Resumes from timeRemaining: both flags are cleared first so the new timer's
                // ticks aren't cancelled, and the old timer is cancelled so it can't keep writing
                // to the views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;
                if (currentTimer != null) {
                    currentTimer.cancel();
                }

                CountDownTimer countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division truncates, so 39999 ms shows as 39.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                        // gives 50 and 399 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                currentTimer = countDownTimer;
                countDownTimer.start();
                // Speaks the resume phrase only when voice prompts are enabled.
                if(sharedPref.getBoolean("voz", true)) {
                    String startString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(startString);
                }
            }
        });

        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer stops itself on its next tick and keeps
                // the remaining time for a later start.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String startString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(startString);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                // Both flags are set so that any running timer stops and onStop, triggered by
                // finish, won't schedule a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String prevString = getResources().getString(R.string.pausa);
                    String IdString = ejercicioName;
                    // The previous-exercise jump announces the current exercise name, while the
                    // right button announces the next one.
                    ttsManager.initQueue(prevString + IdString);
                }
                Intent intent;
                intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Zero animations make the switch to the neighbouring exercise screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttoReight = (ImageView) findViewById(R.id.right);
        buttoReight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String startString = getResources().getString(R.string.pausa);
                    String NextId = ejercicioNext;
                    ttsManager.initQueue(startString + NextId);
                }
                Intent intent;
                intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView botonCerrar = (ImageView) findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor, so the instance is never used again;
                // pausing here stops the countdown while it is open.
                DialogCerrarRutina alert = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonCompartir = (ImageView) findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing leaves the screen, so the countdown is paused first.
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it is drawn mirrored as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the first click can happen, since every voice prompt goes through this
        // manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int timeLeft = 1000;

        long totalTime = duration * timeLeft;
        // The initial countdown starts as soon as the screen is created; it ticks, pauses and
        // finishes the same way as the timer built by the start button.
        CountDownTimer countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        currentTimer = countDownTimer;
        countDownTimer.start();

        // The interstitial is loaded here so it can be shown when the user exits through the close
        // dialog.
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        this.mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        // Each time the ad is closed, a new one is requested so a loaded ad is ready for the next
        // show.
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        this.requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return; the countdown resumes only if onStop paused a
        // running timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the start button's logic so the resumed timer continues from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a user pause or exit is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            currentTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't call super, so the screen stays open until the user confirms exit in the
        // dialog.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // Clears the bar, because the last tick may have left a small non-zero value.
        progressBar.setProgress(0);
        // The whistle and the voice prompt are each controlled by their own setting, both on by
        // default.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String startString = this.getResources().getString(R.string.pausa);
            String nextString = this.ejercicioNext;
            ttsManager.initQueue(startString + nextString);
        }
        Intent intent;
        // Finishing on its own always advances to P14, the same target as the right button.
        intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows a confirmation dialog: exit to the routine screen or go back to the paused
     * exercise.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closing only dismisses; the countdown stays paused until the start button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Leaves to the routine screen and, for non-subscribers, shows the
                    // interstitial, whose close listener then requests a new ad.
                    Intent intent = new Intent(getApplicationContext(), C1ActM6.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    } else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        } else {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Setting isCanceled before finish means onStop won't mark the timer for
                    // resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Behaves like the close icon: it only dismisses, and the user restarts with
                    // the start button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the banner request with the test-device id and loads it; the listener callbacks
        // do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // The lifecycle calls are passed on to the banner; the null checks cover a layout without
        // the banner view.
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

    /**
     * Loads a fresh interstitial with the same test-device request; it is called once from
     * onCreate and again each time the ad is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        this.mInterstitialAd.loadAd(adRequest);
    }

}
