/*
 * Runs one timed exercise step: it shows the exercise's animated GIF and title, counts down 40
 * seconds with a text readout and a progress bar, and on completion plays a whistle, speaks the
 * exercise name and moves on to M14. The countdown timers and the buttons share the isPaused and
 * isCanceled flags. A timer checks them on each 100 ms tick and cancels itself, so buttons stop it
 * just by setting a flag. timeRemaining keeps the last ticked value, and the continue button
 * builds a fresh timer from it. onStop and onStart pause and resume through resumeOnStart. Banner
 * and interstitial ads run unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Passed to every ad request this class builds, both banner and interstitial, as a test
     * device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preference store holding the subscription flags; the sound and voice
     * settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds; it sets the timer length and also scales the progress bar
     * value.
     */
    private int duration;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Set by pause, info, share, close and back so that the running timer cancels itself on its
     * next tick; only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the left, right or exit actions; like isPaused it stops the timer, and
     * it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it by clicking the
     * continue button.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so the store is scoped to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the animation and pauses the timer first, and the dialog
        // closing does not resume it; the user must tap continue.
        ImageView i = (ImageView)findViewById(R.id.buttonInfoClases);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno1(P14.this);
            }
        });

        // ejercicio0Name is spoken when going back to M13; ejercicioName is shown as the title,
        // spoken when moving on, and passed to the detail screen.
        ejercicio0Name   = getResources().getString(R.string.z49);
        ejercicioName    = getResources().getString(R.string.z43);
        ejercicioDesc    = getResources().getString(R.string.Desc_z43);
        ejercicioGif     = "z43.gif";
        ejercicioVideo   = "4h8Kr1iYGqs";

        TextView t = (TextView)findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // cannot be opened, the view stays without an animation and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView i1 = (ImageView) findViewById(R.id.ejer14);
        i1.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercise icon red with SRC_IN, so only its opaque pixels take the colour.
        i1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the detail listener below capture the values fixed at creation time.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is the banner loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            setUpBottomBanner();
        }

        TextView txtpausa = (TextView) findViewById(R.id.textPausa);
        txtpausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds gives long_duration 40000 ms and a progress divisor of 400.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //esto hace que inicie desde atras
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P14.this);

        // duration * 1000 is computed as an int and then widened to long; with 40 it is 40000.
        long long_duration= duration * 1000;

        countDownTimer = new CountDownTimer(long_duration, 100) {

            public void onTick(long millisUntilFinished) {
                // The timer cannot be paused in place, so a paused or cancelled state ends it
                // here; the continue button later builds a new one.
                if(isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division truncates, so 39999 ms shows "39" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration * 10 maps the full 40000 ms to 100 and 20000 ms to 50,
                    // so the bar runs from 100 down toward 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if no pause or cancel stopped the timer in time; both the whistle and
            // the spoken name are on unless switched off in settings.
            public void onFinish() {

                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                String tv;
                if(sharedPref.getBoolean("voz",true)) {
                    tv = ejercicioName;
                    ttsManager.initQueue(tv);
                }

                progressBar.setProgress(0);

                Intent j = new Intent(P14.this, M14.class);
                startActivity(j);
                overridePendingTransition(0,0);

                // finishAffinity closes this activity and those below it in the same affinity, so
                // M14 becomes the only remaining screen of the task.
                finishAffinity();
            }

        }.start();

        ImageView iClose = (ImageView) findViewById(R.id.buttonClose);
        iClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm-exit dialog and pauses the timer; dismissing the dialog leaves
                // the timer paused.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView iComp = (ImageView) findViewById(R.id.buttonShare);
        iComp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView iCont = (ImageView) findViewById(R.id.continuar);
        iCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume phrase only when voice is enabled; the restart below happens
                // either way.
                String tv;
                if(sharedPref.getBoolean("voz",true)) {
                    tv = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tv);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's remaining time. A fresh timer replaces the old one,
                // which is cancelled first.
                long i = timeRemaining;

                // Cancelling first keeps two timers from ticking at once and both updating the
                // views and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If the countdown was never ticked, timeRemaining is 0 and this timer finishes at
                // once, moving on to M14.
                countDownTimer = new CountDownTimer(i, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same scale as the first timer: duration stays 40, so progress
                            // continues from where it stopped rather than restarting at 100.
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: whistle, spoken name, progress reset,
                    // then on to M14 with the task cleared.
                    public void onFinish() {

                        String tv;
                        tv = ejercicioName;
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(tv);
                        }

                        progressBar.setProgress(0);

                        Intent j = new Intent(P14.this, M14.class);
                        startActivity(j);
                        overridePendingTransition(0,0);

                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only sets the flag; the running timer stops at its next tick, at most about 100
                // ms later, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                isPaused = true;

                String tv;
                if(sharedPref.getBoolean("voz",true)) {
                    tv = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tv);
                }
            }
        });


        ImageView iLeft = (ImageView) findViewById(R.id.left);
        iLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the timer cancel on its next tick and keeps onStop from
                // scheduling a resume once this screen is left.
                isPaused = true;
                isCanceled = true;

                String tv;
                if(sharedPref.getBoolean("voz",true)) {
                    tv = ejercicio0Name;
                    ttsManager.initQueue(tv);
                }

                Intent g = new Intent(P14.this, M13.class);
                startActivity(g);
                overridePendingTransition(0,0);

                // finish only ends this activity, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        ImageView iRight = (ImageView) findViewById(R.id.right);
        iRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips ahead to M14 without waiting for the countdown, stopping the timer the
                // same way as the left button.
                isPaused = true;
                isCanceled = true;

                String tv;
                if(sharedPref.getBoolean("voz",true)) {
                    tv = ejercicioName;
                    ttsManager.initQueue(tv);
                }

                Intent h = new Intent(P14.this, M14.class);
                startActivity(h);
                overridePendingTransition(0,0);

                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so a later exit has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first interstitial load, so an ad can be ready before the exit button is
        // pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's listener so the resume uses the same path: spoken
            // cue, flags cleared, and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm-exit dialog rather than leaving, and pauses the countdown while
        // it is shown.
        new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance shows the dialog at once; the caller keeps no reference, and the
     * dialog's own listeners drive what happens next.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or an outside tap also dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView iC = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bi = (Button) dialog.findViewById(R.id.buttonSalir);
            Button bc = (Button) dialog.findViewById(R.id.buttonContinuar);

            iC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the workout screens and opens Clase6Nivel2Entreno1 in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));

                    // The interstitial shows only when the monthly flag is false; when it is true,
                    // the nested checks take no action.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    }else {
                        mInterstitialAd.show();
                    }

                    // Keeps any timer that is still ticking from carrying on after the exit.
                    isCanceled = true;
                }
            });

            bc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds the request with DEVICE_ID marked as a test device, then loads it into the
        // banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so load and close events change nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, which is set in onCreate whether or not
        // it is hidden.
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

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner; the listener set in onCreate calls this
        // again after each close.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }
}
