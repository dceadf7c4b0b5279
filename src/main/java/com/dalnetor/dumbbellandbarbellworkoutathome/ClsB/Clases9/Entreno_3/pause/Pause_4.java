/*
 * Runs a 60-second rest countdown before the next exercise of a workout. It shows that exercise's
 * title, looping GIF and info links, and moves to MainActivity4 when the countdown ends. Every
 * control that interrupts the rest sets the shared isPaused or isCanceled flags, which the running
 * timer reads on its next tick to stop itself. The continue button rebuilds the timer from
 * timeRemaining, and onStop/onStart use the same path to pause and resume across backgrounding.
 * Banner and interstitial ads are shown only when none of the three subscription flags stored in
 * PREF_FILE is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen that counts down the rest, with buttons to pause, resume, skip back or forward, share and
 * leave the routine.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Rest length in seconds, used both for the timer length and as the divisor that scales
     * remaining milliseconds to progress.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Paused and canceled both make the timer cancel itself on its next tick. Canceled is set only
     * when leaving the screen, so it is never turned back on except by the continue handler
     * clearing it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds shown by a tick, which is where the continue button
     * restarts the countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it once
     * and clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Set once in onCreate: the earlier exercise's name for the back button, and this exercise's
     * title, description, GIF asset name and video id for display, speech and the info screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    //AdMob
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Subscription flags live in this separate preference file, while the sound and voice settings
     * come from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reports whether a subscription product is recorded as active. A product id that was never
     * saved reads as false, so ads show by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productId, value);
        // commit writes synchronously, so a following read in this process already sees the new
        // value.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing the bytes to the view. If the
            // asset is missing, the view is simply left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            //exception loading GIF
        }

        final ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color while keeping its shape.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies for the info click handler, which passes them to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Pauses the countdown and the GIF before opening the detail screen. The countdown
                // resumes only through the continue button, or via onStart if onStop had recorded
                // a running countdown.
                Intent i = new Intent(getApplicationContext(), DetailActCls.class);
                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });
        //AD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscriptions hides the banner, and then no banner request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Pausa
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60, so durationMs below is 60000.
        duration = Integer.parseInt("60");

        //progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the shrinking progress drain from the opposite
        // end.
        progressBar.setRotation(180);
        //timer
        textView = (TextView) findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration * 1000 is computed as int and then widened. With 60 it is 60000.
        final long durationMs = duration * 1000;

        //Info
        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Freezes the countdown and GIF while the info dialog is open. Closing that dialog does
        // not restart the timer here.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClase9Entreno3 dialogInfo = new DialogInfoClase9Entreno3(Pause_4.this);
            }
        });

        // Ticks every 100 ms, so a flag set by any button stops the countdown within about 100 ms.
        // onFinish runs only if the timer reaches zero without being canceled.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause, close and arrow buttons only set these flags, and the next tick (at
                // most 100 ms later) cancels the timer. timeRemaining keeps the last value shown
                // before the stop.
                if (isPaused == false && isCanceled == false) {
                    // Whole seconds, truncated toward zero, so 59999 ms shows 59 and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the full rest onto 0 to 100. With 60 s, 60000
                    // / 600 = 100, 45000 / 600 = 75 and 599 / 600 = 0.
                    int progressBarProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and spoken exercise name each default to on when the pito or voz
                // preference has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_Next = ejercicioName;
                    ttsManager.initQueue(sn_Next);
                }
                // Clears the last partial value, since the final tick can leave a small nonzero
                // progress.
                progressBar.setProgress(0);
                Intent intent = new Intent(getApplicationContext(), MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from the exercise screen cannot return to this rest.
                finishAffinity();
            }
        };


        countDownTimer.start();

        //Cerrar
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the countdown while the exit confirmation is shown. Choosing to stay only
        // dismisses the dialog, so the countdown stays paused until continue is tapped.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        //Copartir Rutina
        final ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        // Sharing opens an external chooser, so the countdown and GIF are paused first.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String intentText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, intentText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continue
        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase only when the voz setting is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is canceled. This is the last remaining time a tick
                // displayed, so resuming can replay up to one 100 ms step.
                final long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // Stops a timer that may still be running when continue is tapped without a
                    // pause, so only one timer updates the display and fires onFinish.
                    countDownTimer.cancel();
                }
                // Same tick and finish behavior as the first timer, but its length is the time
                // left. The progress divisor still uses the full duration, so the bar continues
                // from where it stopped.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused == false && isCanceled == false) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progressBarProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String sn_Next = ejercicioName;
                            ttsManager.initQueue(sn_Next);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(getApplicationContext(), MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pause
        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        // Only sets the flag. The timer notices it on its next tick, and timeRemaining keeps the
        // value needed by continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_Pause);
                }
            }
        });

        //Atras
        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the countdown cancel itself before this activity
                // finishes. The earlier exercise's name is spoken when voz is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_Before = ejercicio0Name;
                    ttsManager.initQueue(sn_Before);
                }
                Intent i = new Intent(getApplicationContext(), MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Adelante
        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes to the same screen onFinish opens, but
                // without the whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn_Next = ejercicioName;
                    ttsManager.initQueue(sn_Next);
                }
                Intent i = new Intent(getApplicationContext(), MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //AD FULL SCREEN
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now so it can be shown at once when the user leaves through
        // the exit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        } else {
        }

        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad after each one is closed, so a later show has content.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including when the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the timer restarts from timeRemaining and the resume
            // phrase is spoken if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running. If the user had already paused, returning
        // leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cerrar atras teléfono
    public void onBackPressed() {
        // Replaces the default back behavior: the activity is not finished, and the countdown is
        // paused behind the exit confirmation.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog without resuming, the same as the
            // close and stay buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the workout's class screen, shows the interstitial to non-subscribers, then
            // ends this rest screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase9ActivityEntreno3.class);
                    startActivity(intent);
                    //AD
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops the countdown on its next tick; then this handler
                    // dismisses the dialog and finishes the activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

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
        // The same test-device id is attached to every ad request here and in the banner setup.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Banner AD
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks do nothing, so ad events have no effect on the screen.
        mBottomBanner.setAdListener(new AdListener() {

            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    //Banner AD
    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mBottomBanner != null) {
            // mBottomBanner comes from findViewById, and these guards skip the ad lifecycle calls
            // if that view is null.
            mBottomBanner.resume();
        }
    }

    // Pause the AdView.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the activity is in the background stops its ad activity
            // until onResume.
            mBottomBanner.pause();
        }
    }

    // Destroy the AdView.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
