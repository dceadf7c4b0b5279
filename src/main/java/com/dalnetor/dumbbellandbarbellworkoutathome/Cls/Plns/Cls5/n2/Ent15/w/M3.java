/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF from
 * assets and its title, counts 35 seconds down on a text view and progress bar, and when the count
 * ends it opens the next screen, P4. Pausing works through the shared isPaused and isCanceled
 * flags: every timer tick checks them and cancels its own timer, while timeRemaining keeps the
 * last ticked value so the resume button can build a new timer from it. onStop and onStart use
 * resumeOnStart to pause and resume the count around the activity leaving view. Spoken cues and a
 * whistle are gated by the default preferences "voz" and "pito", and ads depend on a subscription
 * flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.w;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity { //z38

    /**
     * Default app preferences, read only for the "voz" (speech) and "pito" (whistle) switches;
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it scales both the first timer's total and the progress
     * calculation in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the exercise; the running timer reads it on
     * its next tick and cancels itself rather than being stopped directly.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, only the resume button clears this, so once the screen is left for another
     * exercise or the plan no further tick updates the view or finishes.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; the resume button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart restarts the count just in that
     * case and not after a manual pause.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Preference file holding the subscription flags, separate from the default preferences used
     * for speech and whistle.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is the private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get the Object to Write into SharedPref
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call opens the same preference file and returns a new editor.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Value From Shared Preference
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never written reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save a value into Shared Preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //Ads Free / Premium -----------------------------//
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //Ads Free / Premium -----------------------------//


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and resets the
        // running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =  (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno15(M3.this);
            }
        });

        // Title, description, GIF asset, video id and the next exercise's name; these feed the
        // title view, the detail screen extras and the spoken cues.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z39);

        String name = ejercicioName;

        ((ImageView)this.findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView)this.findViewById(R.id.titulo)).setText(name);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is swallowed and the screen runs without
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer3 = this.findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the count; it resumes only when the user
                // presses the resume button.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Read later inside listeners and onCountdownFinish, so it must be set before any timer
        // can finish.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("35");

        //Ads Free / Premium -----------------------------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check Subscribe or not
        // If not then setup AdMOB
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            //Hides the Banner
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly key decides the branch: when it is true the banner is hidden, and
            // the nested biyearly and yearly checks only hide it again.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                //Hides the Banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    //Hides the Banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Reached only when the monthly key is false.
            setUpBottomBanner();
        }
        //Ads Free / Premium -----------------------------//

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a fresh timer from the saved remaining time instead of restarting the old
                // one, because a paused timer has already cancelled itself.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled state makes the tick cancel this timer, leaving
                        // timeRemaining at the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With a duration of 35 the divisor is 350, so 35,000 ms gives 100,
                            // 17,500 ms gives 50 and 3,500 ms gives 10.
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
                // ttsManager is created later in onCreate, but any click is handled only after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // Pausing only sets the flag; the timer stops itself on its next tick, at most
                // about 100 ms later.
                isPaused = true;
            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well keeps the old timer from reaching onCountdownFinish
                // and opening P4 after this screen has moved to P3.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String s1 = ejercicioName;
                    ttsManager.initQueue(s + s1);
                }
                // P3 is the previous step; the zero transition animations make the switch instant,
                // and finish removes this screen from the back stack.
                Intent intent = new Intent(M3.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String s1 = ejercicioNext;
                    ttsManager.initQueue(s + s1);
                }
                // Skipping forward goes to the same P4 screen that the countdown reaches on its
                // own, announcing the next exercise's name.
                Intent intent = new Intent(M3.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar =  (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog only pauses the count; choosing to continue in it dismisses the
                // dialog without restarting the timer.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so its fill shrinks from the opposite end as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must be created before the timer starts, because onCountdownFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, 35,000 ms with 100 ms ticks; its tick logic matches the resume button's
        // timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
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
        // The timer starts as soon as the screen is created, without waiting for user input.
        countDownTimer.start();

        //Ads Free / Premium -----------------------------//
        // Set up the interstitial ad.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        // The ad unit id comes from string resources; the interstitial is later shown only when
        // the user leaves to the plan without a monthly subscription.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a loaded ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
        @Override
        public void onAdClosed() {
            // Load the next interstitial.
            requestNewInterstitial();
        }
        });
        // The first load is requested here so an ad may already be loaded by the time the exit
        // button is pressed.
        requestNewInterstitial();
        //Ads Free / Premium -----------------------------//
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the button's handler, so the timer is rebuilt from timeRemaining exactly
        // as a manual resume would be.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is recorded for automatic resume; a screen already paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it opens the same exit dialog as the close button
        // and pauses the count.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by a timer's onFinish when the count reaches zero; it resets the bar, plays cues and
     * replaces this screen with P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken cue are switched separately, so either or both can play.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String s1 = ejercicioNext;
            ttsManager.initQueue(s + s1);
        }
        // finish after startActivity keeps only P4 on the back stack, so back from P4 does not
        // return to this finished exercise.
        Intent intent = new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Ads Free / Premium -----------------------------//
    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the Banner at the bottom
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing the banner triggers no further
        // action.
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
    public void onResume()
    {
        super.onResume();
        // The null check covers calls before onCreate has set the banner field.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground; onResume resumes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the banner when the activity is destroyed, whichever way it left the screen.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //Ads Free / Premium -----------------------------//

    private class DialogCerrarRutina {
        /**
         * All setup and the show call happen in the constructor, so creating an instance is enough
         * to display the dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which, like
            // the close and continue buttons, leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button cont = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            // Opens the plan screen, then dismisses the dialog and finishes this one; isCanceled
            // makes the timer stop on its next tick so it cannot jump to P4 afterwards.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    Intent intent = new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15.class);
                    startActivity(intent);

                    //Ads Free / Premium -----------------------------//
                    // Check Subscribe or not
                    // If not then show the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {
                        // As with the banner, only a false monthly key leads to the interstitial;
                        // the nested checks have no other effect.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else
                    {
                        //Interstitial ads.
                        mInterstitialAd.show();
                    }
                    //Ads Free / Premium -----------------------------//

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only dismisses the dialog; the count stays paused until the resume button
            // is pressed.
            cont.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Ads Free / Premium -----------------------------//
    // Request for AD
    private void requestNewInterstitial()
    {
        // Each request is built fresh with the test device registered before loading the next
        // interstitial.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
    //Ads Free / Premium -----------------------------//

}
