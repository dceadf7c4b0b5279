/*
 * Runs one timed step of a workout sequence. onCreate fills the screen with fixed exercise text, a
 * GIF read from assets and an image, then starts a countdown whose ticks update a number and a
 * progress bar and whose finish plays cues and moves on to M2. Pause, info, share, close and back
 * only set isPaused, and continuar builds a fresh timer from the saved timeRemaining. onStop and
 * onStart use resumeOnStart to pause and resume across visibility changes, and subscription flags
 * in a private preference file decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.C9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C9.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen for one exercise. It counts down 30 seconds, then opens M2, and it can pause,
 * resume, skip back to M1 or skip ahead to M2. A running timer stops itself on its next tick once
 * isPaused or isCanceled is set.
 */
public class P2 extends AppCompatActivity {

    /**
     * Exercise values are fixed in onCreate; the final copies made there are what the info screen
     * receives, and ejercicio0Name is only announced by the left button.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app; both helpers reopen the
     * same file on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a product counts as unpaid until it has
     * been saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean success result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    // AdMob test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Default app preferences, separate from PREF_FILE, read for the "pito" and "voz" switches.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Continuar is the only place that clears either flag, so once set, a timer stays stopped
     * until that button runs.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; a resume restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it stopped a running timer, so onStart resumes only a countdown the
     * user had not paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //view
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.est_03);
        ejercicioName = getResources().getString(R.string.est_06);
        ejercicioDesc = getResources().getString(R.string.Desc_est_06);
        ejercicioGif = "est_06.gif";
        ejercicioVideo = "tY2H-5ohi9Q";

        ejer8 = findViewById(R.id.ejer8);ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView cName = (TextView) findViewById(R.id.titulo);
        cName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be opened or read, the exception is swallowed and the GIF view is
        // left without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Set before the detail screen opens, so onStop sees the timer as already paused
                // and leaves resumeOnStart false; on return the user must tap continuar.
                isPaused = true;

                //intent to send custom data to other activity
                Intent detailIntent = new Intent(P2.this, DetailActCls.class);
                //put item data in intent
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                //start activity
                startActivity(detailIntent);
            }
        });

        //Show Bottom Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE; otherwise the banner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Home paid for monthly
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Home paid for biyearly
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Home paid for yearly
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 30, giving a 30-second countdown.
        int timerValue = Integer.parseInt("30");
        duration = timerValue;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //contadorMAIN
        long endLimit = (long) duration * 1000;

        countDownTimer = new CountDownTimer(endLimit, 100) {
            public void onTick(long millisUntilFinished) {

                // The click handlers don't cancel the timer; it is stopped here on its next tick,
                // so timeRemaining keeps the last unpaused value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 29950 ms shows 29 and the display reads 0 during
                    // the final second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Maps the remaining time onto 0 to 100: the divisor is 30 * 10 = 300, so
                    // 30000 ms gives 100, 15000 gives 50 and anything under 300 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    //animate progress bar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cues default to on when the keys were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                progressBar.setProgress(0);
                Intent m2Intent = new Intent(P2.this, M2.class);
                startActivity(m2Intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those below it in the task with the same
                // affinity, unlike the arrow buttons, which close only this screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself; the reference is never used afterwards.
                DialogCerrarRutina dialog = new P2.DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser after pausing the timer.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cue also plays when onStart resumes through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSay);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field, which is why the new timer writes back through
                // P2.this.timeRemaining.
                long timeRemaining = P2.this.timeRemaining;
                // Cancelling first means a tap while a timer is still running doesn't leave two
                // timers ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but over the remaining
                // milliseconds only; progress still divides by the full duration, so resuming at
                // 12000 ms shows 40, not 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            //animate progress bar
                            progressBar.setProgress(progress);
                            P2.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSay = ejercicioName;
                            ttsManager.initQueue(textToSay);
                        }
                        progressBar.setProgress(0);
                        Intent m2Intent = new Intent(P2.this, M2.class);
                        startActivity(m2Intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // No cancel call here: the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSay);
                }
            }
        });

        //set Left Button's Click Listener
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and stops onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicio0Name;
                    ttsManager.initQueue(textToSay);
                }
                Intent m1Intent = new Intent(P2.this, M1.class);
                startActivity(m1Intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the timer's onFinish.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, but it moves forward to M2 and announces ejercicioName.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSay = ejercicioName;
                    ttsManager.initQueue(textToSay);
                }
                Intent m2Intent = new Intent(P2.this, M2.class);
                startActivity(m2Intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps a fresh ad ready for the next exit through the dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // The first load happens whatever the subscription flags say; only show() is skipped for
        // subscribers.
        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including on return from the
        // detail or share screens; the countdown itself is not restarted here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continuar handler, so a resume gets the same voice cue, flag reset
            // and new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running timer is stopped here; if the user had already paused, resumeOnStart
        // stays false and returning keeps their pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is set before onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses the timer and asks through the dialog.
        DialogCerrarRutina dialog = new P2.DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exists only for its constructor, which builds, wires and shows the dialog; as an inner class
     * its handlers reach P2's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or an outside touch dismiss the dialog, which leaves isPaused
            // set just as the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts C9Act before finishing, so C9Act is what appears once this screen
                    // closes.
                    Intent s2Intent = new Intent(getApplicationContext(), C9Act.class);
                    startActivity(s2Intent);

                    // Same monthly-only test as for the banner: the interstitial shows only when
                    // the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Home paid for monthly
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Home paid for biyearly
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //Home paid for yearly
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The flag makes sure the timer does not run again; the dialog is then
                    // dismissed and this screen finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, this only dismisses: isPaused stays true, so the countdown
            // waits for the continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // A new request is built on every call; this runs once from onCreate and again after each
        // closed interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)        // testing device id
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)        // testing device id
                .build();

        // Load ads into the bottom banner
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
        // Forwarding lifecycle calls lets the banner pause while the screen is not in front and
        // release its resources in onDestroy.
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

}
