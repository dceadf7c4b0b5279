/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF from the assets,
 * counts down 40 seconds with a number and a progress bar, and when time runs out it whistles,
 * speaks a cue, opens P14 and finishes. The countdown is stopped cooperatively: handlers set
 * isPaused or isCanceled, and the next onTick cancels the timer. timeRemaining keeps the last
 * reported time so that continuar can start a new timer from there. onStop and onStart use
 * resumeOnStart to pause and resume across visibility changes. Subscription flags in a private
 * preferences file decide whether the bottom banner and an exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.C1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.DC1ActM3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M3.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    // ONLY FOR TESTING
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Shared Pref File Name
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This named file holds only the subscription flags, separate from
        // the default preferences read into sharedPref for the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so a flag that was never saved counts as not subscribed.
        return pref.getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, val);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set once in onCreate to 40. It also serves as the base of the divisor for the progress
     * percentage in onTick.
     */
    private int duration; // duration in secs
    private TTSManager ttsManager = null;
    /**
     * Both flags are polled by onTick, and either one being true makes the next tick cancel the
     * timer. continuar clears both; isCanceled is set only when the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer = null;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait before inflating, so the layout is built for that orientation only.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        /*
         * ============================================================================================
         * =========================CAMBIAR LOS CASEs DEL PANTALLA SIGUIENTE E ANTERIOR PARA CADA EJERCICIO=============================
         * ============================================================================================
         */
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name. It is loaded into the GIF view below and also passed to the detail
        // screen as the "gif" extra.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z79);
        ImageView view = (ImageView) findViewById(R.id.image);
        view.setImageResource(R.drawable.clases_01);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        /*---------------------Transparent Button + text for--------------------*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Copied into final locals so the anonymous listener below can capture them.
        final String titulo = ejercicioName,
                desc = ejercicioDesc,
                gif = ejercicioGif,
                video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when onStop runs for the detail screen, so
                // resumeOnStart stays false and the countdown only restarts when continuar is
                // pressed.
                isPaused = true;
                Intent intent;
                intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*-------------------End of Transparent Button + text for --------------*/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // set duration
        String s = String.valueOf(40);

        // Parsing "40" gives a duration of 40 seconds.
        duration = Integer.parseInt(s); // convert to int

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called and the instance is not kept; the flag above
                // halts the countdown on its next tick.
                new DC1ActM3(M13.this);
            };
        });

 /* ----------- BANNER --------- */

        // show bottom banner ads if no subscription was made
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set the banner is hidden whatever the
        // other two flags hold, and when it is clear the banner is loaded.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Setup Bottom Banner Ad
            setUpBottomBanner();

        } else {
            // user already subscribed, hide bottom banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // user already subscribed, hide bottom banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // user already subscribed, hide bottom banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last unpaused tick rather than from the full duration.
                final long totalTime = timeRemaining;

                // Cancels the previous timer so two timers never tick together and both reach
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel takes effect on the first tick after the flag is set,
                        // up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the value, e.g. 39999 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // after every full second passes

                            // calculate the progress percentage according to the total duration
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);

                            // Saved only on unpaused ticks, so a later continuar starts from the
                            // last value that was shown.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues default to on when the "voz" key has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });


        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not cancelled here; the next onTick sees isPaused and cancels it,
                // leaving timeRemaining at its last value.
                isPaused = true;
            }
        });

        /*
         * Next, Prev
         * =======================================================================
         */

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well stops the running timer, so it cannot reach
                // onCountdownFinish and open P14 after this screen has moved to P13.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The left arrow speaks this screen's own exercise name, while the right arrow
                    // speaks the next one.
                    String ejercicioNext1 = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNext1);
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation between the two screens.
                overridePendingTransition(0, 0); // 0 for no animation
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Stops the countdown for the same reason as the left arrow, so onCountdownFinish
                // does not launch P14 a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext1 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext1);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // 0 for no animation
                finish();

            }
        });

        /*
         * =====================================================================
         */

        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created before the pause flag is set. Both happen on the UI
                // thread, so no tick can run between them.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            };
        });


        ((ImageView) findViewById(R.id.buttonShare))

                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so the decreasing progress shrinks toward the
        // opposite side.
        progressBar.setRotation(180);
        // Text view for countdown duration
        textView = (TextView) findViewById(R.id.timer);
        // Setup the TTS utility
        ttsManager = new TTSManager();
        ttsManager.init(M13.this);

        /*
         * init countdown timer
         */

        // COUNTDOWN: convert duration to millis for the timer
        final long totalTime = duration * 1000;

        // Same tick logic as the continuar timer, but it starts from the full duration instead of
        // timeRemaining.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // after every full second passes

                    // calculate the progress percentage according to the total duration
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Started only after progressBar and textView are assigned, because the first onTick
        // writes to both.
        countDownTimer.start();


        /*
         * Create the interstitial.
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources()
                .getString(
                        R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        //Set the adListener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reload after closing
                requestNewInterstitial();
            }
        });
        // request a new interstitial
        requestNewInterstitial();

    }// onCreate


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click reuses continuar's logic, rebuilding the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running; a screen paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, because a stopped screen should not
            // reach onCountdownFinish and navigate away.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the confirmation dialog instead of closing the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Reached only through a timer's onFinish, after no tick has cancelled it.
     */
    private void onCountdownFinish()
    {
        // Cleared explicitly because the last onTick can leave a small nonzero value.
        progressBar.setProgress(0);

        // The whistle setting "pito" also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext2);
        }

        Intent intent;
        intent = new Intent(M13.this, P14.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Everything happens in the constructor, which builds, wires and shows the dialog; the
     * instance itself is never stored.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // no header
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it like Continue, leaving isPaused true.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina );

            final ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown; isPaused stays true until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next screen starts before the interstitial is shown and before this
                    // screen finishes.
                    Intent intent = new Intent(getApplicationContext(), C1ActM3.class);
                    startActivity(intent);
                    // The interstitial is shown only when the monthly flag is clear; every other
                    // branch shows nothing.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Load ads
                        mInterstitialAd.show();
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        // user already subscribed, no ads needed
                    } else if (!getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        // user already subscribed, no ads needed
                    } else {
                        // Do nothing.
                    }
                    // Stops the running timer, so the countdown no longer reaches
                    // onCountdownFinish, and the screen is then finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Request for Ads Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load Bottom Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the banner's load result changes nothing on this screen.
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
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and is released
        // with the screen.
        if( mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if( mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Request new Interstitial
     */
    private void requestNewInterstitial() {

        // Called at the end of onCreate and from onAdClosed, building the same test-device request
        // as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
