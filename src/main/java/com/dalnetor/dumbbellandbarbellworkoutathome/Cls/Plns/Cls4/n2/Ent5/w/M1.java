/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title, an animated
 * GIF read from assets, and a countdown that drains a progress bar and speaks cues through
 * text-to-speech. onCreate wires every button, then starts a CountDownTimer. Each tick cancels the
 * timer once the shared isPaused or isCanceled flag is set, and otherwise saves the milliseconds
 * left in timeRemaining so the continue button can build a fresh timer from that point. When the
 * countdown ends, or next is pressed, control passes to P2. Subscription flags kept in a private
 * preference file decide whether a bottom banner is loaded and whether an interstitial is shown on
 * leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to both ad request builders as the test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise length in seconds, set to 45 in onCreate; it scales both the timer start value and
     * the progress formula.
     */
    private int duration;
    /**
     * Default app preferences, read for the voice switch "voz" and the whistle switch "pito", both
     * treated as on when the key is unset.
     */
    private SharedPreferences sharedPref;

    /**********************************TTS******************************************/

    private TTSManager ttsManager = null;

    /**********************************TTS******************************************/

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, appended to the pause phrase spoken when moving to the next
     * screen.
     */
    String ejercicioNext;

    /*************Share Preference*************/

    public static final String PREF_FILE = "MyPrfDB";

    /***************GIF************/
    private GifImageView gifImageView;

    /***************TIMER********************/
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Shared with every timer callback: once either flag is true the next tick cancels the running
     * timer, so setting them is how the countdown stops. isCanceled also marks the exercise as
     * left, which keeps onStop from scheduling a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;


    /************************************SHARE PREFERENC METHOD*****************************************************************/
    // get preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags and is separate
        // from the default preferences used for voice and whistle.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get preference editor
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    // GET BOOLEAN VALUE FROM SHARED PREFRENCE

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Missing keys read as false, so an item never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    // SAVE BOOLEAN VALUE INTO SHARED PREFERENCE

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /********************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and raising isPaused freezes the countdown at its next tick;
                // the dialog object created below is not used further here.
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases4Nivel2Entreno5 dialog = new DialogInfoClases4Nivel2Entreno5(M1.this);
            }
        });

        // Exercise content for this screen: title and description from string resources, the GIF
        // asset name, and a video identifier passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ejercicioNext = getResources().getString(R.string.z15);

        //Image Header

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        //Titulo

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if the
            // asset cannot be opened the IOException is swallowed and no animation starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Ejer1

        final String titulo = ejercicioName;
        // Final copies of the fields so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Because isPaused is already true when onStop runs for the detail screen,
                // resumeOnStart stays false, and after returning the countdown waits for the
                // continue button.
                gifImageView.stopAnimation();

                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video
                // identifier as string extras.
                Intent myIntent = new Intent(M1.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion
        duration = Integer.parseInt("45");


        /*********************************************************************************************************************/

        // Find the Ad View and load the request
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // biyearly and yearly checks return, and when it is false a banner ad is requested.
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

        /*********************************************************************************************************************/

        //Continue

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer starts, since its first tick would
                // otherwise cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // The previous timer is cancelled so two timers never update the text and bar
                    // together.
                    countDownTimer.cancel();
                }
                // New countdown of timeRemaining milliseconds with a 100 ms tick, using the same
                // tick logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 44900 ms left shows 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis left divided by duration*10: with 45 s, 45000 /
                            // 450 = 100 at the start, 22500 / 450 = 50 halfway, falling toward 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            // Remembered so a later continue resumes from this point.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // ttsManager is assigned further down in onCreate, but listeners only run after
                // onCreate returns, so it is set by the time this executes.
                if (sharedPref.getBoolean("voz", true)) {

                    String end_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(end_text);

                }

            }
        });

        //Pause

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String end_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(end_text);
                }

                // Pause only raises isPaused; the running timer sees it on its next tick, within
                // 100 ms, and cancels itself.
                isPaused = true;
            }
        });

        //Back

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused while the close-routine dialog is open, and only the
                // continue button restarts it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //Next

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised so the current timer cancels itself and onStop does not
                // schedule a resume; unlike onCountdownFinish this path does not call finish, so
                // this screen stays on the back stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String beginn_text1 = getResources().getString(R.string.pausa);
                    String beginn_text2 = ejercicioNext;

                    ttsManager.initQueue(beginn_text1 + beginn_text2);

                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animation ids turn off the transition between the two screens.
                overridePendingTransition(0, 0);
            }
        });

        //Button Close

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as the back arrow and onBackPressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button Share

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser opens; the text shared is the
                // store listing address.
                isPaused = true;

                    /* Create the Intent */
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                    /* Fill it with Data */
                emailIntent.setType("text/plain");

                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                    /* Send it off to the Activity-Chooser */
                M1.this.startActivity(Intent.createChooser(emailIntent, "Share with"));
            }
        });

        /*
        *************************************************************************************************************************
        *
        *
         * TIMER COUNTDOWN
        *
        *
        *************************************************************************************************************************
        */

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        // TTS is initialised here, before any listener or timer callback can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: duration*1000 ms, 45000 for 45 s, ticking every 100 ms and started as
        // soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by self-cancel; only onStop and the continue button cancel
                // countDownTimer directly from outside.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        /*
        *************************************************************************************************************************
        *
        *
         * Full Screen Ad
        *
        *
        *************************************************************************************************************************
        */
        //------------------------Interstitial Ad-----------------------------------

        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Set the ad unit ID and set an ad listener.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed another load is requested for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first interstitial load starts here, while the exercise runs.
        requestNewInterstitial();
        //------------------------Interstitial Ad-----------------------------------
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click rebuilds the timer from timeRemaining, clears both
            // flags and, with voice on, speaks the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resumption; a
        // user pause or a left exercise stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than through the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine confirmation instead of leaving the screen, because
        // super.onBackPressed is not called.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Cleared explicitly because the last tick before finishing may have left the bar above
        // zero.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" switch has been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            // The spoken cue is the pause phrase followed directly by the next exercise name.
            String beginn_text1 = getResources().getString(R.string.pausa);
            String beginn_text2 = ejercicioNext;

            ttsManager.initQueue(beginn_text1 + beginn_text2);

        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this screen, so going back from P2 does not return to a completed
        // exercise.
        finish();

    }

    /*
    *************************************************************************************************************************
    *
    *
     * Ad Banner
    *
    *
    *************************************************************************************************************************
    */

    private void setUpBottomBanner() {

        // Banner requests carry DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing on this
        // screen.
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
        // The banner's resume, pause and destroy follow the activity lifecycle; the null check
        // covers the field before onCreate assigns it.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }

    /*
    *************************************************************************************************************************
    *
    *
     * New Interstitial Ad
    *
    *
    *************************************************************************************************************************
    */

    //------------------------Interstitial Ad--------------------------------------------

    // Load a new interstitial ad.

    private void requestNewInterstitial() {
        // Each call starts a fresh load on the same InterstitialAd instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //------------------------Interstitial Ad--------------------------------------------

    /*
    *************************************************************************************************************************
    *
    *
     * DIALOG CERRAR RUTINA
    *
    *
    *************************************************************************************************************************
    */

    private class DialogCerrarRutina {

        /**
         * Builds a borderless dialog with a transparent background and shows it at once; callers
         * keep no reference, so it lives only through its own listeners.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just as the close icon does,
            // leaving the countdown paused.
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
                    // finishAffinity closes this activity and those below it in the same task
                    // before C4N2E5 is started.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E5.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag matters: without it the
                    // interstitial's show is called.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as left, so the onStop that follows does not schedule a
                    // resume.
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the countdown paused until the screen's own continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
