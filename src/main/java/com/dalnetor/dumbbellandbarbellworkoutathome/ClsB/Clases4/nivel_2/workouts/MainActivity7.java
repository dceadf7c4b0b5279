/*
 * Runs one timed exercise screen of a workout: it plays the exercise GIF from assets, counts down
 * 35 seconds on a number and a progress bar, and can pause and resume. It also offers voice and
 * whistle cues, info and share actions, and moves on to Pause_7 (back) or Pause_8 (forward or time
 * up). Ads are shown unless the monthly subscription flag is set. The timer and the click handlers
 * share the isPaused and isCanceled flags, which each tick checks before it cancels itself.
 * timeRemaining carries the last tick's value to the resume handler, and resumeOnStart carries a
 * running countdown from onStop to onStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    /**
     * Test device identifier passed to addTestDevice in the banner request and in every
     * interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription flags; the voice and whistle switches come
     * from the default preferences in sharedPref, a separate store.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions; the timer reads it on each tick and
     * cancels itself when true, so setting it is how the countdown is stopped.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (back, forward, exit dialog) and cleared only by the
     * resume handler.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    /**
     * Millisecond count from the last tick that ran with both flags clear; the resume handler
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user had paused stays paused on return.
     */
    private boolean resumeOnStart = false;

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    // Helper Methods
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A missing key reads as false, so a device with no stored purchase counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is stored before the method returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicioName is spoken when going back, ejercicioNext when moving forward or when time
        // runs out.
        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif  = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";
        ejercicioNext = getResources().getString(R.string.man_m7_15);

        final ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_04);

        TextView txt = (TextView)findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory and handed to the view as bytes; if opening
            // or reading fails the exception is swallowed and no animation is shown.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // Final copies let the anonymous info listener capture the values.
        final String title        = ejercicioName ;
        final String desc         = ejercicioDesc;
        final String gif          = ejercicioGif;
        final String video        = ejercicioVideo;

        final ImageView img7 = findViewById(R.id.ejer7);
        img7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ln = (LinearLayout)findViewById(R.id.info);
        // Set ClickEvent to switch on Info Activity

        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // With isPaused already true, onStop will not set resumeOnStart, so coming back
                // from the detail screen leaves the countdown paused until continuar is tapped.
                isPaused =true;
                Intent infoClases = new Intent(MainActivity7.this, DetailActCls.class);
                infoClases.putExtra("titulo",title);
                infoClases.putExtra("desc",desc);
                infoClases.putExtra("gif",gif);
                infoClases.putExtra("video",video);
                startActivity(infoClases);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches, both treated
        // as on when unset.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; 35 gives a 35000 ms countdown and a progress divisor of
        // duration * 10 = 350.
        duration = Integer.parseInt("35");

        final ImageView txtInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Set ClickEvent to show info dialog
        txtInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is paused before the info dialog opens and is not resumed when it
                // closes.
                isPaused =true;
                new DialogInfoSuperSet(MainActivity7.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check if monthly SKU or biyearly or yearly are purchased

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // Only the monthly flag decides: when true the banner is hidden (the nested checks
            // just hide it again); when false the banner is loaded, whatever the biyearly and
            // yearly flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Set ClickEvent to resume the countdown

        continuar.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // Resume restarts the animation that pause and the
                                             // dialogs stopped.
                                             gifImageView.startAnimation();
                                             isPaused = false;
                                             isCanceled =false;

                                             // Countdown timer UI animation

                                             long times =timeRemaining ;

                                             // Resuming builds a fresh timer from timeRemaining,
                                             // after cancelling the earlier one. Both flags must
                                             // be cleared first or this timer would cancel on
                                             // its first tick.
                                             if (countDownTimer != null) {
                                                 countDownTimer.cancel();
                                             }
                                             countDownTimer = new CountDownTimer(times, 100) {
                                                 @Override
                                                 public void onTick(long millisUntilFinished) {

                                                     if (isPaused == false && isCanceled == false) {
                                                         textView.setText(String.valueOf(millisUntilFinished / 1000));

                                                         // Same scaling as the first timer: 17500 ms left
                                                         // gives 17500 / 350 = 50.
                                                         int progres = (int) (millisUntilFinished / (duration * 10));
                                                         progressBar.setProgress(progres);
                                                         timeRemaining = millisUntilFinished;
                                                     }else{
                                                         // A cancelled tick does not update timeRemaining, so
                                                         // the next resume starts from the previous tick's
                                                         // value.
                                                         cancel();
                                                     }
                                                 }

                                                 @Override
                                                 public void onFinish() {
                                                     // Countdown finished callback
                                                     onCountdownFinish();
                                                 }
                                             }.start();
                                             // Spoken resume cue, only when voice is on;
                                             // ttsManager has been created by the time any click
                                             // can run.
                                             if (sharedPref.getBoolean("voz",true)) {
                                                 final String weiter = getResources().getString(R.string.sn_weiter);
                                                 ttsManager.initQueue(weiter);
                                             }
                                         }
                                     });


        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Set ClickEvent to pause the countdown

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag takes effect on the next tick, at most about 100 ms later, when the
                // timer cancels itself; timeRemaining keeps the last tick before that.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        final ImageView back_button = (ImageView) findViewById(R.id.left);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer cancels on its next tick instead of running on
                // toward onFinish, which opens Pause_8.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String next = getResources().getString(R.string.pausa);
                    final String voz = ejercicioName;
                    // Speaks the pausa string followed directly by the current exercise name, with
                    // no separator added.
                    ttsManager.initQueue(next +voz);

                }
                // Going back opens Pause_7; transition animation is suppressed and finish removes
                // this screen from the back stack.
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the back action but opens Pause_8 and announces ejercicioNext, the same
                // target and cue as a finished countdown.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz",true)) {
                    final String next = getResources().getString(R.string.pausa);
                    final String voz = ejercicioNext;
                    ttsManager.initQueue(next +voz);

                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Click event for close the activity and close dialog

        final ImageView close = (ImageView)findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown stays paused after
                // it closes unless the user leaves with salir.
                new DialogCerrarRutina(MainActivity7.this); /* Creating an instance for dialog class */
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        // Click event to share content
        final ImageView share = (ImageView)findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                // Plain-text share of the app's store page through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent
                        .putExtra(
                                android.content.Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                MainActivity7.this.startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Progressbar for show countdown
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        // Textview for show countdown
        textView = findViewById(R.id.timer);
        // TTS is created after the listeners are registered; they can only fire after onCreate
        // returns, so ttsManager is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);


        // 35 s * 1000 = 35000 ms in total, with a tick every 100 ms.
        long times = (duration * 1000);
        countDownTimer = new  CountDownTimer(times, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused == false && isCanceled == false) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 35000 / 350 = 100 at the start and 0 / 350 = 0 at the end, so progress falls
                    // from 100 to 0.
                    int progres = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining =millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                // Reached only if no tick saw either flag set, that is, an uninterrupted
                // countdown.
                onCountdownFinish();

            }
        }.start();
        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Interstitial ad event listener
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // After a shown interstitial is closed a new one is requested, so a later exit can
                // show an ad again.
                requestNewInterstitial();

            }
        });
        // First load, so an ad can be ready when the exit dialog's salir is tapped.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continuar handler, which rebuilds the timer from timeRemaining
            // and plays the voice cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is remembered; the timer is cancelled right away rather than on
        // its next tick, and isPaused keeps any tick already queued from updating.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() /* this is the method to set functioning of  back button in android */
    {
        // The back key opens the exit dialog instead of leaving; the countdown pauses on its next
        // tick.
        new DialogCerrarRutina(MainActivity7.this); /* Creating an instance for dialog class and passing 'MainActivity7.this' as parameter */
        gifImageView.stopAnimation();
        isPaused =true;
    }

    // Dialog Class
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit confirmation dialog; the created instance is not stored
         * anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the dialog layout itself is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);

            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            // Close dialog when click on close button
            cerrar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            } );

            salir.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to Clase4ActivityNivel_2 rather than to a pause screen.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));

                    // Check if SKU is purchased or not

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        // Same rule as the banner: the interstitial is shown unless the monthly
                        // flag is set.
                        mInterstitialAd.show();
                    }
                    // Marks the timer canceled before finish, so a pending tick cancels it instead
                    // of letting it reach onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            } );

            // Close dialog when click on cancel button
            continuar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continuar is tapped.
                    dialog.dismiss();
                }
            } );

            dialog.show();
        }
    }
    private void onCountdownFinish() {
        // Empties the bar explicitly, since the last tick can leave a small nonzero value.
        progressBar.setProgress(0);

        //if preferences set to whistle
        if(sharedPref.getBoolean("pito",true)) {
            //the countdown has ended so play a whistle to alert the user
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announces the next exercise before moving on to Pause_8, the same cue the forward button
        // uses.
        if (sharedPref.getBoolean("voz",true)) {
            final String next = getResources().getString(R.string.pausa);
            final String voz = ejercicioNext;
            ttsManager.initQueue(next +voz);
        }
        // Finishing this screen hands the workout to the next pause screen with no transition
        // animation.
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }


    // Method to set up Bottom banner, ad request, load ads
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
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
        // The banner lifecycle follows the activity's lifecycle; the banner is still resumed,
        // paused and destroyed when it was hidden for subscribers.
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
    // Method to request new Interstitial ad call when close the interstitial ad
    private void requestNewInterstitial() {
        // Each interstitial request carries the same test device as the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
