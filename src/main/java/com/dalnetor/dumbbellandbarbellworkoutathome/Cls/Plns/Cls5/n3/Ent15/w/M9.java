/*
 * Runs one timed exercise screen of a workout sequence: it loads the exercise's name, description
 * and animated GIF, then counts down 35 seconds with a progress bar and a seconds label. When the
 * countdown ends or the right arrow is pressed, it speaks the next exercise's name if voice is
 * enabled, opens P10 and finishes; the left arrow opens P9 instead. The flags isPaused and
 * isCanceled are shared by every button handler and by each timer's onTick, which cancels its
 * timer on the first tick after either flag is set. timeRemaining holds the last reported time so
 * the continue button can restart from there. The banner loads only when the stored monthly
 * subscription flag is false; the interstitial is always requested, but show is called only in
 * that same case, when leaving through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9  extends AppCompatActivity {

    // give preferences a name
    public static final String PREF_FILE = "MyPrfDB";
    // This is the unique Device ID for the Admob Test Device
    // To get your test device id, run your app, then check LogCat with Filter by ‘Ads’.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Text and asset names for the current exercise, filled once in onCreate; ejercicioNext is the
     * name spoken before moving on to the following screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; it scales both the millisecond start time and the progress
     * formula.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and Back actions; a running timer sees it on its next
     * tick and cancels itself, so a pause takes effect within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or quitting, so onStop does not mark the countdown for
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button builds a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True when onStop interrupted a running countdown, telling onStart to restart it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // get preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; both helpers open the same file, so values written by
        // saveSubscribeItemValueToPref are read back by getSubscribeItemValueFromPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get editor to edit in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // get preference value for item
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so a device with no stored purchase is treated as not
        // subscribed.
        return pref.getBoolean(item, false);
    }

    // store purchase details in preference
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and returns whether it succeeded; that result is not used
        // here.
        editor.commit();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start the timer over from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the pause flag and the GIF change here; the timer stops on its next tick
                // and stays stopped until continue is pressed.
                DialogInfoClases5Nivel3Entreno15 dialog = new DialogInfoClases5Nivel3Entreno15(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64" + ".gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView)this.findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app's assets by file name, here z64.gif; if it cannot
            // be opened, the view gets no bytes and the rest of the screen still sets up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below capture the values passed to the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer9)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout)findViewById(R.id.info)).
                setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        // The detail screen receives title, description, GIF file name and video
                        // id as string extras under these keys.
                        Intent detailIntent = new Intent(M9.this, DetailActCls.class);
                        detailIntent.putExtra("titulo", title);
                        detailIntent.putExtra("desc", desc);
                        detailIntent.putExtra("gif", gif);
                        detailIntent.putExtra("video", video);
                        startActivity(detailIntent);
                    }
                });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 35, so the countdown lasts 35 000 ms.
        duration = Integer.parseInt("35");

        // initialize the ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true, the banner is hidden, and the nested biyearly
        // and yearly checks hide it again; when false, the banner is loaded whatever the other two
        // flags hold.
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

        (findViewById(R.id.continuar)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart point; for example, pausing after a tick at 20 400 ms leaves
                // timeRemaining at 20 400, so the new timer runs that long.
                long startTime = timeRemaining;

                // Cancelling the previous timer keeps two timers from ticking into the same label
                // and bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer started at the end of onCreate.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // 'voz' defaults to true, so speech stays on until the setting is stored as false.
                if (sharedPref.getBoolean("voz", true) == true){
                    String ejercicioAnten = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but before any click can reach
                    // this handler.
                    ttsManager.initQueue(ejercicioAnten);
                }
            }
        });

        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true){
                    String ejercicioAnten = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioAnten);
                }
                // The timer is not cancelled here; the flag makes the next tick call cancel, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        // go to last exercise
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled too means onStop, which runs as this activity leaves, will
                // not mark it for resumption.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true){
                    String ejercicioAnten = getResources().getString(R.string.pausa);
                    // Speaks the pausa string joined directly to this screen's exercise name.
                    ttsManager.initQueue(ejercicioAnten + ejercicioName);
                }

                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Zero animations make the switch immediate; finish removes this screen so it does
                // not stay on the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // go to next exercise
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled =  true;

                if (sharedPref.getBoolean("voz", true) == true){
                    String ejercicioAnten1 = getResources().getString(R.string.pausa);
                    // Announces the following exercise by the same name used when the countdown
                    // ends on its own.
                    ttsManager.initQueue(ejercicioAnten1 + ejercicioNext);
                }

                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // dialog from close icon click
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The dialog shows itself from its constructor; here the GIF and the countdown are
                // paused behind it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // share button
                gifImageView.stopAnimation();
                isPaused = true;

                // create the send intent
                android.content.Intent shareIntent =
                        new android.content.Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                // Sends a plain-text store page address through the system chooser; the exercise
                // is paused while the user shares.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/"
                        + "store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                // start activity for share app
                startActivity(android.content.Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // get progress bar and rotate it
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and drains toward the opposite end
        // from the default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts and before any click can reach the handlers that
        // call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // start timer
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to 0..100: 35000/350 = 100
                    // at start, 17500/350 = 50 halfway; the label shows whole seconds, so 17 500
                    // ms displays 17.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

         // loading interstitial ad
         mInterstitialAd = new InterstitialAd(getApplicationContext());
         mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
         mInterstitialAd.isLoaded();
         // Set the adListener
         mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
              // Load the next interstitial.
                requestNewInterstitial();
              }
          });
         // Load ads into Interstitial Ads
         requestNewInterstitial();
    }

    /** Called when activity is started */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is true only after onStop interrupted a
        // running countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue reuses its handler, which restarts the GIF, clears both flags and
            // builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /** Called when activity is stopped */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked; one the user paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so the countdown stops at once instead of waiting for the next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the confirm dialog and pauses the exercise.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish; whistle and voice cues depend on 'pito' and 'voz', both
     * on by default, and then P10 replaces this screen.
     */
    private void onCountdownFinish() {
        // set progress bar and play audio cue
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true){
            String ejercicioAnten2 = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicioAnten2 + ejercicioNext);
        }

        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // set up the adView for the bottom banner ad
    private void setUpBottomBanner() {
        // add a test device
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /* If the activity was resumed, this method resumes the AdView */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /* If the activity was paused, this method pauses the AdView */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called once from onCreate and again each time an interstitial is closed, so a fresh ad loads
     * for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // dialog asking whether to leave the routine
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog at once; the instance exists only for its
         * constructor's effects.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses it without leaving; the exercise
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // find the views
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // handle view click events
            btnCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the C5N3E15 screen; isCanceled is set before finish so onStop
                    // does not schedule a resume.
                    Intent intent = new Intent(getApplicationContext(), C5N3E15.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Reached only when the monthly flag is false, matching the case in which
                        // the banner was loaded.
                        mInterstitialAd.show();
                    }
                    isCanceled =  true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes when the continue button on
                    // the screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
