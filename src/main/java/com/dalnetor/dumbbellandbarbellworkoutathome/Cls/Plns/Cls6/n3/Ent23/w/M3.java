/*
 * Runs one timed exercise screen in a workout sequence. It shows an exercise GIF from assets and
 * counts down 35 seconds with a number and a progress bar, then whistles, speaks the next exercise
 * name and opens the next screen. The click handlers, lifecycle methods and timer callbacks share
 * two flags, isPaused and isCanceled, which make the running CountDownTimer cancel itself at its
 * next tick. timeRemaining keeps the last ticked milliseconds so the continue button can build a
 * fresh timer from that point. The left and right buttons jump to neighbouring screens, and the
 * close dialog returns to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.Clase6Nivel3Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.DialogInfoClases6Nivel1Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent23.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the "MyPrfDB" file in private mode (0). The subscription flags live here, apart from
     * the default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences sharedPref;
    /**
     * Each call returns a new editor, so a write only lands if commit or apply is called on the
     * same returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Reads a subscription flag; a key that was never stored reads as false, which makes the
     * screen behave as unsubscribed.
     */
    public  boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set by every control that stops the GIF or leaves the screen; the tick callbacks cancel the
     * timer when they see it.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so a later onStop does not mark the countdown for
     * resuming.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each running tick. It starts at 0 and holds the last tick value after a pause,
     * which is the length the continue button gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is shown over a paused countdown; the user resumes with the
                // continue button.
                new DialogInfoClases6Nivel1Entreno23(M3.this);
            }
        });
        // Fixed data for this step: its title, description, asset GIF file, video id and the name
        // of the exercise that follows, which is spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z38);
        // This layout is shared by several steps; the five extra step icons are hidden on this
        // one.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view. If the asset can't be
        // opened, the exception is caught and the view stays without animation while the timer
        // still runs.
        byte[] bytes = null;
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }
        // Final copies let the anonymous listener below put them into the detail intent.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        LinearLayout inform = (LinearLayout) findViewById(R.id.info);
        inform.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent I= new Intent(M3.this,DetailActCls.class);
                I.putExtra("titulo",title);
                I.putExtra("desc",desc);
                I.putExtra("gif", gif);
                I.putExtra("video", video);
                startActivity(I);
            }
        });
        // The default preferences hold the "voz" (voice) and "pito" (whistle) switches, and both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It also scales the progress bar: millis / (35 * 10) maps
        // 35,000 ms to 100 and 17,500 ms to 50.
        String cronometro = "35";
        duration = Integer.parseInt(cronometro);
        // Bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, otherwise an ad is
        // requested; the nested checks hide it again without changing the outcome.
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
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown. It cancels any existing timer first so that two timers
                // never tick together, then starts a new one from timeRemaining. For example,
                // after a pause at 12,400 ms, the new timer runs 12,400 ms, shows 12 and sets the
                // progress to 35.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the initial one's callbacks, so pausing, cancelling and
                // finishing behave the same after a resume.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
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
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);}
            }
        });
        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer cancels itself at its next tick, at most about 100
        // ms later, and timeRemaining keeps the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);}
                isPaused = true;
            }
        });
        //left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Going back sets both flags so that the old timer stops and onStop won't schedule a
        // resume. It then speaks the pause text with this exercise's name, opens P3 with no
        // animation and finishes.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioName;
                    String text = pausa  + ejName;
                    ttsManager.initQueue(text);}
                Intent I= new Intent(M3.this,P3.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //right
        ImageView right = (ImageView) findViewById(R.id.right);

        // Going forward follows the same steps but speaks the next exercise's name and opens P4,
        // like a finished countdown.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejNext = ejercicioNext;
                    String text = pausa  + ejNext;
                    ttsManager.initQueue(text);}
                Intent I= new Intent(M3.this,P4.class);
                startActivity(I);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Pauses behind the exit dialog; choosing continue there only dismisses it, and the
        // countdown resumes through the continue button.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Pauses the workout, then offers the app's store link as plain text through the system
        // chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
            // The speech manager is created here, after the listeners are set up. That works
            // because the listeners only run after onCreate returns, and the first finish comes 35
            // seconds later.
            ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35,000 ms, ticking every 100 ms. The text shows whole seconds, so it reads
        // 34 during the first second.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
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
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        final String ui = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(ui);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    /**
     * On the first start resumeOnStart is false, so only the GIF restarts. After onStop has
     * interrupted a running countdown, clicking continue rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown that is still running gets marked for resuming. If the user had paused or
     * left, the screen stays as it was on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new M3.DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog; the object is not kept after that. The close
     * icon and continue button only dismiss it and leave the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the routine screen, then dismisses the dialog and finishes this
                    // activity; the cancel flag stops the running timer at its next tick.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno23.class);
                    startActivity(mainIntent);
                    // Only the monthly flag matters here: when it is false, the interstitial is
                    // shown over the routine screen just opened; otherwise nothing else happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Runs when the countdown reaches its end. It empties the bar, plays the whistle and speaks
     * the next name if those settings are on, then moves to P4 just like the right button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito){
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz){
            String pausa = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            String text = pausa  + ejNext;
            ttsManager.initQueue(text);}
        Intent I= new Intent(M3.this,P4.class);
        startActivity(I);
        overridePendingTransition(0, 0);
        finish();
    }
    //bottom banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    /**
     * Banner lifecycle calls are forwarded only when the view was found, matching the activity's
     * resume, pause and destroy.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }
    }
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
    /**
     * Called once during creation and again after each interstitial closes, so each show is
     * followed by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
