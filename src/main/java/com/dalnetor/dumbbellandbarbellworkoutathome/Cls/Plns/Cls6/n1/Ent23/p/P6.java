/*
 * Runs one timed exercise screen: it shows an animated GIF read from the app's assets and counts
 * down 40 seconds on a rotated progress bar and a seconds label. When the countdown ends it may
 * play a whistle and speak the exercise name, depending on default preferences, then starts M6 and
 * finishes the task's activities. Pause, info, share, close and back set isPaused, and the running
 * timer cancels itself on its next tick. The continue button builds a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown while the screen
 * is hidden and resume it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.Clase6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent23.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress formula in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop; a running timer cancels itself when
     * onTick sees it true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit button, so any live timer stops and onStop
     * skips its resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and read once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is fetched again on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so users with no flags saved are treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is announced when stepping back with the left arrow; ejercicioName is this
     * screen's own exercise.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        // Pauses the countdown and animation before showing the info dialog; nothing in this class
        // unpauses them except the continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno23(P6.this);
            }
        });
        
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name opened below; the same string is also passed to DetailActCls.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        // These five slots are hidden on this screen.
        ejer11.setVisibility(ImageView.GONE);
        ejer12.setVisibility(ImageView.GONE);
        ejer13.setVisibility(ImageView.GONE);
        ejer14.setVisibility(ImageView.GONE);
        ejer15.setVisibility(ImageView.GONE);
        
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory with IOUtils and handed to the GIF view as bytes; if
        // it cannot be opened, the exception is caught and the view is left with nothing to
        // animate.
        try {
            InputStream imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red color.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        
        // Final locals so the anonymous listener below captures the exercise values as they are at
        // this point.
        final String TITLE = ejercicioName;
        final String DESC = ejercicioDesc;
        final String GIF = ejercicioGif;
        final String VIDEO = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Opening the detail screen also pauses, because onStop only marks
                    // resumeOnStart while the timer is unpaused.
                    final Intent intent = new Intent(P6.this, DetailActCls.class);
                    intent.putExtra("titulo", TITLE);
                    intent.putExtra("desc", DESC);
                    intent.putExtra("gif", GIF);
                    intent.putExtra("video", VIDEO);
                    startActivity(intent);
                }
            });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks also only
        // hide it; only a false monthly flag loads an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // "pito" and "voz" default to true, so sound and speech are on until the user stores
        // false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180F);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 gives 40,000 ms for the first timer.
        long timeLeftInMilliseconds = (duration * 1000);
        // Built with the total time and a 100 ms step, so progress and label refresh about ten
        // times a second.
        countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A paused or canceled timer stops itself on its next tick instead of being
                // stopped by the button; timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39,950 ms shows "39" and the last second
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400, so 40,000 ms gives 100, 20,000 ms gives 50 and
                    // anything under 400 ms gives 0, a 0 to 100 range.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();

                }

            }

            @Override
            public void onFinish() {

                // Whistle and speech are decided separately, so either, both or neither may play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                String ejercicioName = P6.this.ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                
                progressBar.setProgress(0);

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task,
                // leaving M6 as the only one open.
                finishAffinity();

            }

        }.start();

        // Shows the exit dialog and pauses; dismissing the dialog does not resume the countdown.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    new DialogCerrarRutina(P6.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }

            });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Pauses before the chooser opens, since a running timer would otherwise keep
                    // counting while the share target is in front.
                    gifImageView.stopAnimation();
                    isPaused = true;

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                }
            });


        // Resumes from the saved remainder. Example: paused after a tick at 23,400 ms, the new
        // timer runs 23,400 ms, the label shows "23" and progress starts at 58.
        ImageView buttonWeiter = findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (sharedPref.getBoolean("voz", true)) {
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);
                    }
                    // Both flags are cleared before the new timer starts, or its first tick would
                    // cancel it at once.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    long timeLeftInMilliseconds = timeRemaining;
                    // The old timer is canceled so only one countdown drives the label, the bar
                    // and timeRemaining.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Same tick and finish logic as the first timer, but counting down from
                    // timeRemaining instead of 40,000 ms.
                    countDownTimer = new CountDownTimer(timeLeftInMilliseconds, 100) {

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

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejercicioName = P6.this.ejercicioName;
                                ttsManager.initQueue(ejercicioName);
                            }
                            
                            progressBar.setProgress(0);

                            Intent intent = new Intent(P6.this, M6.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }

                    }.start();
                }

            });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Only stops the animation and sets the flag; the live timer cancels itself on
                    // its next tick.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    if (sharedPref.getBoolean("voz", true)) {
                        String Pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(Pause);
                    }
                }

            });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Both flags are set so the live timer stops and onStop, which runs as this
                    // screen leaves, does not arrange a resume.
                    isPaused = true;
                    isCanceled = true;
                    String ejercicioName = ejercicio0Name;
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(ejercicioName);
                    }
                    // finish closes only this screen, unlike finishAffinity at the end of the
                    // countdown, so earlier screens in the task remain.
                    Intent intent = new Intent(P6.this, M5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }

            });

        ImageView preClase = findViewById(R.id.right);
        preClase.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // Skips the rest of the countdown and moves straight to M6, announcing this
                    // screen's exercise name.
                    isPaused = true;
                    isCanceled = true;
                    String ejercicioName = P6.this.ejercicioName;
                    if (sharedPref.getBoolean("voz", true)) {
                        ttsManager.initQueue(ejercicioName);
                    }
                    Intent intent = new Intent(P6.this, M6.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }

            });

        // The interstitial is created for every user; it is shown only from the exit dialog when
        // the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new ad after each close, so another show call has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }

            });
        // First load, so an ad may be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Restarts the animation that onStop halted.
        gifImageView.startAnimation();

        // Clicking the continue button reuses its restart logic, building a new timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resuming; a
        // user-paused one stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly because a paused timer would otherwise only stop on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown by its constructor; creating an instance is all the
     * callers do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the close button, leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears this task's activities and opens Clase6Nivel1Entreno23.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno23.class));
                        // The interstitial is shown only when the monthly flag is false; the
                        // nested branch makes no other change.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            mInterstitialAd.show();
                        }
                        // Stops any timer that might still tick after the activity has been told
                        // to finish.
                        isCanceled = true;
                    }
                });
            // Only dismisses; the countdown stays paused until the screen's continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            dialog.show();
        }
    }

    /**
     * Builds a request marked with DEVICE_ID and loads it into the interstitial; called once at
     * startup and after every close.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(DEVICE_ID)
            .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users whose monthly flag is false; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner is always found in onCreate, but it holds an ad only when setUpBottomBanner
        // ran.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground, matching the resume in
        // onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
