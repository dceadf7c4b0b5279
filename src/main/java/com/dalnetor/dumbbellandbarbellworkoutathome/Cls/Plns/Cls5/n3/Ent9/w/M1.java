/*
 * A timed exercise screen that shows one exercise's title, animated GIF and description, then
 * counts it down over 45 seconds as a seconds label and a progress bar. All click handlers and
 * both timer instances share the isPaused and isCanceled flags. A handler sets a flag, the next
 * tick cancels the running timer, timeRemaining keeps the milliseconds left, and the Continue icon
 * builds a fresh timer from that value. When the countdown ends, or Next is pressed, it may
 * whistle and speak the next exercise by text-to-speech, then opens P2. The exit dialog returns to
 * C5N3E9 and shows an interstitial ad when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. The voice and whistle
     * switches are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to both banner and interstitial ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private TextView textView;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioDesc;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds. It sets the timer's starting milliseconds and also the divisor
     * that turns milliseconds into progress.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The Continue icon restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes just that
     * case and not a countdown the user paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is dropped here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //force Screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //load designed UI/XML
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer.
                // Closing the info dialog does not resume; the user must press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno9 dialogInfoClases5Nivel3Entreno9 = new DialogInfoClases5Nivel3Entreno9(M1.this);
            }
        });
        // Workout Data Item
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView nextExc1 = (ImageView) findViewById(R.id.ejer11);
        nextExc1.setVisibility(View.GONE);
        ImageView nextExc2 = (ImageView) findViewById(R.id.ejer12);
        nextExc2.setVisibility(View.GONE);
        ImageView nextExc3 = (ImageView) findViewById(R.id.ejer13);
        nextExc3.setVisibility(View.GONE);
        ImageView nextExc4 = (ImageView) findViewById(R.id.ejer14);
        nextExc4.setVisibility(View.GONE);
        ImageView nextExc5 = (ImageView) findViewById(R.id.ejer15);
        nextExc5.setVisibility(View.GONE);

        ImageView headerImage = (ImageView) findViewById(R.id.image);
        headerImage.setImageResource(R.drawable.clases_05);
        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into a byte array before it reaches the view, which
            // animates from memory.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies let the anonymous click listener below capture the current exercise data.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imageView = (ImageView) findViewById(R.id.ejer1);
        imageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the title, description, GIF asset name and video id as
                // string extras.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String workoutDuration = "45";
        // With 45 seconds the timer starts at 45000 ms, and the progress divisor is 45 * 10 = 450.
        duration = Integer.parseInt(workoutDuration);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and it is only loaded when that
        // flag is false.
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

        ImageView continuarIcon = (ImageView) findViewById(R.id.continuar);
        continuarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any old timer is cancelled first so two timers never tick at once. The new one
                // starts from timeRemaining, e.g. 30000 ms left after a pause at second 30.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by cancelling from inside the tick, so a flag set by any
                        // handler takes effect at the next tick, not at once.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress is milliseconds divided by duration * 10, so it falls from
                            // 100 to 0. For example 45000 / 450 = 100 and 22500 / 450 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // A missing "voz" key counts as enabled, so speech is on by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continue);
                }
            }
        });
        ImageView pausaIcon = (ImageView) findViewById(R.id.pausa);
        pausaIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause announcement is queued before isPaused is set. The countdown keeps
                // running until its next tick sees the flag.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        ImageView anteriorIcon = (ImageView) findViewById(R.id.left);
        anteriorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the close button, this also sets isCanceled, so onStop will not schedule
                // an automatic resume afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
        ImageView siguienteIcon = (ImageView) findViewById(R.id.right);
        siguienteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current countdown at its next tick before P2 opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the pause string followed directly by the next exercise's
                    // name.
                    String next = getResources().getString(R.string.pausa);
                    next += ejercicioNext;
                    ttsManager.initQueue(next);
                }
                // finish is not called here, unlike the countdown-end path, so this activity stays
                // below P2.
                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
            }
        });
        // Close workout Popup
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so leaving the app while this dialog is open will not
                // resume the countdown on return, because onStop skips paused timers.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the workout, and the chooser shows a fixed plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Flip the progress bar
        progressBar.setRotation(180);
        // Both progressBar and textView are assigned before the first timer starts below, which
        // the tick handlers rely on.
        textView = (TextView) findViewById(R.id.timer);

        // The click handlers above use ttsManager only when clicked, so creating it here, after
        // they are registered, still precedes any use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is int arithmetic widened to long afterwards. At 45 this gives 45000 ms.
        long initialValue = duration * 1000;
        countDownTimer = new CountDownTimer(initialValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The listener requests a new ad whenever one is closed, so a loaded ad is normally ready
        // for the next exit.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //requesting a new ad when the ad is closed.
                requestNewInterstitial();
            }
        });
        // The first load starts now, so an ad can be ready by the time the user leaves through the
        // exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF and resumes a countdown that onStop paused. If a click paused the
        // countdown, it stays paused until Continue is pressed.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before the click so that the Continue handler, which restarts
        // the timer and speaks the continue cue, runs only once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user already paused or cancelled is left alone here, so onStart
        // will not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for a tick, so no tick can run
            // while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving. The workout pauses but is not cancelled.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It runs only if no tick saw a pause flag first.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // A missing "pito" key counts as enabled, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            pause += ejercicioNext;
            ttsManager.initQueue(pause);
        }
        Intent i = new Intent(M1.this, P2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // finish drops this exercise from the back stack, so back from P2 does not return to a
        // finished countdown.
        finish();
    }

    /**
     * Perform actions required to setup banner ad.
     */
    private void setUpBottomBanner() {
        // Used only for users whose monthly flag is false. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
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

        // These three lifecycle methods forward pause, resume and destroy to the banner so it
        // follows the activity's state.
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

        // Each load uses a fresh request with the same test device as the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(request);
    }

    /**
     * Dialog asking whether to leave the routine or continue it.
     */
    private class DialogCerrarRutina {
        /**
         * Building the object creates and shows the dialog; callers keep no reference to it.
         * Because show returns without blocking, callers set the pause flags right after
         * construction.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon only dismisses. The workout stays paused until Continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C5N3E9, then dismisses the dialog and finishes this activity.
                    Intent c5n3ent9IntentBack = new Intent(getApplicationContext(), C5N3E9.class);
                    // C5N3E9 is started before the ad is shown and before this activity finishes.
                    startActivity(c5n3ent9IntentBack);
                    // The interstitial is shown only when the monthly flag is false, the same test
                    // that decides the banner.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any running timer at its next tick and keeps onStop from
                    // arming a resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Choosing to continue only dismisses the dialog. The countdown stays paused until the
            // Continue icon restarts it from timeRemaining.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
