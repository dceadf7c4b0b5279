/*
 * Runs one timed exercise screen of a workout: it shows the exercise's looping GIF, counts down 35
 * seconds with a progress bar and seconds label, and opens the P8 screen when time runs out. The
 * pause, resume, previous, next, close and back controls share the isPaused and isCanceled flags.
 * Each timer tick checks those flags, so a paused or cancelled countdown stops itself on its next
 * tick, and resuming builds a new timer from timeRemaining. Voice cues and the whistle depend on
 * default-preference toggles. Banner and interstitial ads are skipped or shown based on
 * subscription flags kept in a separate preferences file.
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.C5N2E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.DialogInfoClases5Nivel2Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving on to the
     * following screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * The two flags drive the countdown: any tick that sees either one true cancels its own timer.
     * isCanceled additionally marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private file (mode 0) holding subscription flags, separate from the default preferences that
     * hold the voice and whistle toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subcribeId) {
        return getPreferenceObject().getBoolean(subcribeId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String subcribeId, boolean value) {
        getPreferenceEditObject().putBoolean(subcribeId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog freezes the GIF and pauses the countdown; it does not resume it.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases5Nivel2Entreno15(M7.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifInputStreamBytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(gifInputStreamBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the exercise's title, description, GIF asset name and video id to the
                // detail screen while this countdown stays paused.
                Intent startD = new Intent(M7.this, DetailActCls.class);
                startD.putExtra("titulo", titulo);
                startD.putExtra("desc", desc);
                startD.putExtra("gif", gif);
                startD.putExtra("video", video);
                startActivity(startD);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; the tick handlers divide by it to scale progress, so it must
        // be non-zero.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise the banner is loaded.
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

        // Resume: cancels any existing timer and starts a new one for timeRemaining, which keeps
        // two timers from ticking at once.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts remaining milliseconds to a 0..100 value: with duration 35
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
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
                }.start();

                // Voice cues default to on when the "voz" preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozVolver = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozVolver);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only raises the flag; the timer itself is cancelled by its next tick, at
                // most about 100 ms later.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPausa);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the timer cancel itself on its next tick, after this
                // activity has finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.pausa);
                    // Announces this exercise's own name, the one used for the previous-screen
                    // arrow.
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(vozPausa + ejercicioSiguiente);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Passing 0, 0 suppresses the transition animation, so the screens swap without a
                // visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.pausa);
                    // The next arrow announces ejercicioNext and opens P8, the same screen the
                    // countdown opens when it finishes.
                    String ejercicioSiguiente = ejercicioNext;
                    ttsManager.initQueue(vozPausa + ejercicioSiguiente);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the unused reference is enough
                // to display it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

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

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // setup progressbar and timer and start countdown
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar draws mirrored as progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created here, after the listeners that use it are registered; those handlers only run
        // later, once the user taps.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // 35 seconds becomes 35000 ms. The tick interval is 100 ms, so the label and bar update
        // ten times a second.
        final long originalDuration = duration * 1000; // multiply by 1000 because CountDownTimer accepts milliseconds
        countDownTimer = new CountDownTimer(originalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division gives whole seconds, so 34999 ms shows as 34.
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
        }.start();

        // The interstitial is shown only from the exit dialog, for users without the monthly flag;
        // closing it triggers a reload so one stays ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including the first time after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so the countdown restarts from timeRemaining
            // with the same voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one paused by the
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
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown runs to zero: clears the bar, plays the whistle if "pito" is on
     * (default on), speaks the next exercise's name if voice is on, then moves to P8 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String vozEnd = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(vozEnd + ejercicioSiguiente); // text to speech
        }
        startActivity(new Intent(this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Set Up Bottom Ads Banner
    private void setUpBottomBanner() {
        // Requests are built with the test-device id, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when the ad finishes loading.

            }

        });
    }

    // To handle resume scenario
    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate even when it is hidden, so these forwards also reach
        // the hidden view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // To handle pause scenario
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // To handle destroy scenario
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    // Request new interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog; creating it builds the dialog and shows it immediately.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Leaving returns to C5N2E15. The interstitial is shown only when the monthly
                    // flag is false; the nested checks for the other ids do nothing.
                    startActivity(new Intent(getApplicationContext(), C5N2E15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled so any tick still pending stops its timer
                    // rather than updating views.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }

            });

            // Staying only closes the dialog; the countdown stays paused until the resume button
            // is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }

}
