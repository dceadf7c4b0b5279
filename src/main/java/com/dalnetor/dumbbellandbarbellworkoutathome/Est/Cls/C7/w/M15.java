/*
 * Runs one timed exercise screen. It shows the exercise title, a looping GIF read from the app
 * assets, a countdown in seconds and a progress bar, and it gives voice and whistle cues according
 * to the default preferences. The isPaused and isCanceled flags are shared by every button, the
 * dialog and the timers; a timer checks them on each tick and cancels itself, and timeRemaining
 * keeps the last ticked value so the continue button can start a fresh timer from it. Ads are
 * shown unless a subscription flag is stored in the separate PREF_FILE preferences. Leaving goes
 * either back to P15 or out to C7Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.C7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. This file holds only the subscription flags; the "voz" and
        // "pito" settings are read from the default preferences held in sharedPref instead.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref( String Item) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so the screen counts as unsubscribed and ads
        // are set up.
        return pref.getBoolean(Item, false);
    }
    public void saveSubscribeItemValueToPref(String Item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Item, value);
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
    }




    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice on every banner and interstitial request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotating the device does not change the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // These four values describe the exercise. They fill the title and GIF here and are
        // forwarded to DetailActCls when the info row is tapped.
        ejercicioName = getResources().getString(R.string.est_05);
        ejercicioDesc = getResources().getString(R.string.Desc_est_05);
        ejercicioGif = "est_05.gif";
        ejercicioVideo ="ovXTARl9d9w";

        // The shared layout has slots ejer8 to ejer15 that this screen hides, while ejer7 gets its
        // own icon below.
        ejer8 = findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView titulo = findViewById(R.id.titulo);
        final ImageView image = findViewById(R.id.image);
        titulo.setText(ejercicioName);
        image.setImageResource(R.drawable.est_clases_07);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the read
            // fails, the IOException is swallowed and the countdown still runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // These final local copies are what the info listener captures.
        final String titu= ejercicioName;
        final String des= ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown through isPaused, so the running timer
                // cancels on its next tick. After returning, the user must press continue to
                // resume.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length of one round in seconds. It sets the first timer to 25000 ms and is also the
        // divisor base for the progress value in both timers.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // When the stored monthlyId flag is true the banner is hidden and never loaded. Otherwise
        // it is requested through setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }


        }else {
            setUpBottomBanner();
        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resuming restarts the animation and clears both flags before the new timer
                // starts. If either flag were left set, the new timer would cancel itself on its
                // first tick.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Continue the countdown from where it was paused

                long remainingTime = timeRemaining;
                // The continue button starts a new timer from the last saved remaining time
                // instead of resuming the old one. The old one is cancelled first if it still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // It ticks every 100 ms. Starting from, say, 12400 ms, the first tick shows about
                // 12 seconds and a progress of about 49.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused||isCanceled) {
                            // Stop the countdown when paused or canceled
                            cancel();
                        } else {
                            // Update the timer TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues are on unless "voz" has been saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String textsn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textsn);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The timer notices it within one 100 ms tick, and
                // timeRemaining keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textsn = getResources().getString( R.string.sn_pause);
                    ttsManager.initQueue(textsn);
                }
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer before this screen hands over to P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textsn = getResources().getString( R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(textsn+ejer);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing zero animations swaps screens without a transition, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0,0);
                finish();


            }
        });

        ImageView adelante = findViewById(R.id.right);
        // This screen has no forward step, so the right arrow is hidden.
        adelante.setVisibility(View.GONE);

        ImageView buttonCerrar= findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Building the dialog also shows it. The countdown
                                                // stays paused even if the dialog is dismissed,
                                                // until continue is pressed.
                                                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
                                                gifImageView.stopAnimation();
                                                isPaused = true;
                                            }
                                        }
        );


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other ways of leaving the screen. It sends
                // a plain-text store link through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn so the bar, whose value falls from 100 toward 0, drains from the
        // other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is created here, before the first timer starts. The button listeners use
        // it only after onCreate has returned.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        int durationInMilliseconds = duration * 1000;

        // The first timer runs for the full 25000 ms. Its first tick near 24900 ms shows 24 and a
        // progress of 99.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    // Stop the countdown when paused or canceled
                    cancel();
                } else {
                    // Update the timer TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Only the latest timer is kept in countDownTimer, which is what onDestroy cancels.
        countDownTimer.start();

        // The interstitial is loaded here and reloaded after each close, so an ad is already
        // requested before the exit dialog tries to show it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility. Coming back from another screen restarts the GIF even
        // while the countdown is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. It opens the exit dialog
        // and pauses the countdown instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when either timer reaches zero. It clears the bar, shows the end text and stops the
     * GIF.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The whistle plays unless "pito" has been saved as false.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String textsn = getResources().getString( R.string.end);
            ttsManager.initQueue(textsn);
        }
    }

    /**
     * A confirmation dialog that is built and shown entirely in its constructor. It works directly
     * on the outer activity's ads, flags and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can also be dismissed with Back or an outside tap,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the rounded shape of the dialog layout show
            // through.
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
                    // C7Act is started first, and the interstitial is shown on top of it when the
                    // monthlyId flag is false.
                    startActivity(new Intent(getApplicationContext(), C7Act.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // This stops the countdown on its next tick. This screen is then finished.
                    isCanceled = true;
                    // The dialog is dismissed before finish so its window is not left attached to
                    // a finished activity.
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the close icon and continue only dismiss the dialog. Resuming the timer
                    // still needs the continue button on the screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request carries DEVICE_ID as a test device. The listener set in onCreate calls this
        // again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner events have no effect on this screen.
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
        // Forwarding resume and pause to the banner keeps it from working while the screen is in
        // the background.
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
        // This cancels the current timer, which is either the first one or the one most recently
        // built by continue.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
