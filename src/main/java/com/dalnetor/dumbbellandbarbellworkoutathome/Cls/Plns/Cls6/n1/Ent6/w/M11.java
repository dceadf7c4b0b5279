/*
 * Runs one timed exercise screen. It loads an animated GIF from assets, counts down 35 seconds
 * while updating a timer label and a progress bar, and can announce actions by text-to-speech.
 * When the count ends it plays a whistle and opens P12; the arrow buttons open P11 or P12 early.
 * The click handlers, timer callbacks and lifecycle methods share the isPaused, isCanceled and
 * timeRemaining fields: handlers and lifecycle methods set the flags, and a running timer reads
 * them on each tick and stops itself. A bottom banner and an interstitial ad are set up unless the
 * stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each countdown is a CountDownTimer whose callbacks check the pause and cancel flags on every 100
 * ms tick, so pausing stops the count within one tick, not at once.
 */
public class M11 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds one boolean per subscription id; the user
     * settings "voz" and "pito" are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // replace with unique id of your device
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription is treated
     * as unsubscribed and gets the ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes to storage before returning; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in whole seconds, set once in onCreate; both the first timer and the
     * progress formula depend on it.
     */
    private int duration;
    /**
     * Set by pause, info, share, close, back and the arrow buttons, and cleared only by the
     * continue button; a timer that sees it true cancels itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; unlike isPaused it also stops onStop from arranging a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran without a pause or cancel; the continue
     * button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart can restart it when
     * the screen comes back.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pauses before showing the info dialog; the countdown stays stopped after the
                // dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z22);

        ejercicioDesc = getResources().getString(R.string.Desc_z22);

        ejercicioGif = "z22.gif";

        ejercicioVideo = "8DfxDglAL5Y";

        ejercicioNext = getResources().getString(R.string.z73);

        ImageView imageSection = (ImageView) findViewById(R.id.image);

        imageSection.setImageResource(R.drawable.clases_06);

        TextView textTitulo = (TextView) findViewById(R.id.titulo);

        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView; an IOException is caught with no
        // action, so the screen then shows no animation but the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them and pass them as
        // extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        ImageView imageSection2 = (ImageView) findViewById(R.id.ejer11);

        imageSection2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout getInfo = (LinearLayout) findViewById(R.id.info);

        getInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Instantiate an Intent to create the second Activity
                Intent intent = new Intent(M11.this, DetailActCls.class);

                // Add each variable as an extra in the intent
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                // Start the second Activity
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false setUpBottomBanner loads an ad into the
        // banner.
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

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue clears both flags, cancels the previous timer and starts a fresh
                // countdown from the saved time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field, which is why the tick below writes back
                // through M11.this.timeRemaining.
                long timeRemaining =  M11.this.timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A timer that was already running is cancelled above, so at most one timer
                // updates the label and progress bar at a time. A timer created with a remaining
                // time of 0 reaches onFinish and moves on to P12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000); //the time is displayed in Milliseconds so to convert it seconds we divide it by 1000.
                            // Percent left: 35 * 10 = 350, so 35000 ms gives 100, 17500 ms gives
                            // 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M11.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless the "voz" setting is stored as false; ttsManager is
                // created later in onCreate, before any click can reach this handler.
                if (sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager
                            .initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);

        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager
                            .initQueue(sn_pause);
                }

                // Setting the flag is the only step that stops the count; the live timer sees it
                // on its next tick and cancels itself.
                isPaused = true;
            }
        });

        ImageView buttonPrevios = (ImageView) findViewById(R.id.left);

        buttonPrevios.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arrange a resume for this finishing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken prompt is the "pausa" string joined to this exercise's own name.
                    String anterior = getResources().getString(R.string.pausa);
                    // read this line
                    String ejerc = ejercicioName;
                    ttsManager
                            .initQueue(anterior + ejerc);
                }

                // Opening P11 with no transition and finishing this activity replaces the screen
                // in place instead of stacking it.
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);

                //Remove activity transition
                M11.this.overridePendingTransition(0, 0);
                M11.this.finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);

        buttonNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String proximo = getResources().getString(R.string.pausa);
                    // read this line
                    String next = ejercicioNext;
                    ttsManager
                            .initQueue(proximo + next);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                //Remove activity transition
                M11.this.overridePendingTransition(0, 0);
                M11.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open.
                new M11.DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick( View view ) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a fixed store-listing text through the system chooser; the countdown
                // stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // call the Progress Bar View
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees draws it in the opposite direction as the percent falls
        // from 100 to 0.
        progressBar.setRotation(180.0f);


        textView = (TextView) findViewById(R.id.timer);
        // Created before the first timer starts, since every announcement goes through ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // first param = total time in milliseconds
        long duration = this.duration * 1000;

// 2nd  param  is at which rate   state    should  update.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000); //the time is displayed in Milliseconds so to convert it seconds we divide it by 1000.
                    // The local duration in milliseconds shadows the field, so the seconds field
                    // is named through M11.this to keep the divisor 35 * 10 = 350.
                    int progress = (int) (millisUntilFinished / (M11.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded at the end of onCreate and shown only from the close dialog's
        // exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each interstitial is closed a new one is requested, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial(); // Load the next interstitial.
            }

        });
        requestNewInterstitial();
    }

    // gif picture meets the life cicle
    @Override
    protected void onStart() {
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // timer is not started twice.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's handler, which clears both flags and restarts the
            // count from the saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a user pause or a departing
        // screen stays as it is after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it pauses and asks through the close dialog.
        new M11.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer is running; it ends this exercise and moves on
     * to P12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" setting is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String proximo = getResources().getString(R.string.pausa);
            // read this line
            String next = ejercicioNext;
            ttsManager
                    .initQueue(proximo + next);
        }
        // Same hand-off as the next-arrow button, with no transition, so the following exercise
        // replaces this one.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);

        //Remove activity transition
        M11.this.overridePendingTransition(0, 0);
        M11.this.finish();
    }

    private void setUpBottomBanner() {
        // Every banner request is built with DEVICE_ID added as a test device.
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
        super.onResume();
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

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request new interstitial ad.
    private void requestNewInterstitial() {
        // Uses the same test-device builder as the banner; the listener set in onCreate calls this
        // again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation; creating an instance builds and shows the dialog, and the instance itself
     * is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCloseDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            buttonCloseDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout list screen before finishing, so leaving goes to that list
                    // and not to the previous exercise.
                    startActivity(new Intent(getApplicationContext(),
                            Clase6Nivel1Entreno6.class));
                    // The interstitial is shown only when the monthly flag is false; when it is
                    // true the nested reads have no effect on the exit.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Setting this flag stops the running countdown on its next tick. The dialog
                    // is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; isPaused stays true, so the countdown remains
            // stopped until the screen's continue button is pressed.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
