/*
 * A 60-second rest screen between two exercises. It shows the next exercise's title and an
 * animated GIF from assets, counts down on a text view and a progress bar, then opens
 * MainActivity14 and clears the task's activities. Every button handler and timer shares the
 * isPaused and isCanceled flags: a tick that sees either flag set cancels its own timer, and
 * continue builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to suspend
 * a running countdown and resume it by simulating a continue tap. Subscription flags in the
 * MyPrfDB preferences decide whether ads run, and the default preferences turn the whistle and
 * spoken announcements on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The activity sets up its whole UI, timers and ads in onCreate, and the lifecycle callbacks below
 * only pause, resume or release that state.
 */
public class Pause_14 extends AppCompatActivity {

    /**
     * Created in onCreate and reloaded each time it is closed; it is shown only from the exit
     * dialog, and only when the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;
    //Test device id for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Context related cons and vars
    public static final String PREF_FILE = "MyPrfDB";

    // Text To Speech
    private TTSManager ttsManager = null;

    // Preference
    private SharedPreferences sharedPref;

    //Timer control variables
    private long timeRemaining = 0;
    /**
     * Replaced whenever continue is pressed, so the field always points at the timer that is
     * currently driving the display.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was actually running, so onStart knows to
     * resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Set by every action that covers or leaves the screen; each timer tick checks it and cancels
     * the timer once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or exiting; like isPaused it stops the timer, and
     * continue clears both flags.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    /**
     * Used only for the spoken announcement of the previous-exercise button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Pause length in seconds
    private int duration;

    // Main class variables
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    
    /**
     * Mode 0 is MODE_PRIVATE; each call fetches the same named preferences file.
     */
    private SharedPreferences getPreferenceObject() { 
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored subscription is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the previous and next buttons announce
        // the same text.
        ejercicio0Name =getResources().getString(R.string.man_m1_3);
        ejercicioName = getResources().getString(R.string.man_m1_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_3);
        ejercicioGif = "man_m1_3.gif";
        ejercicioVideo = "rYuHLRqaFtk";

        TextView titulo  = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory before it is handed to the view; if the asset cannot
        // be opened, the exception is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        final String titulo2= ejercicioName;
        final String desc2= ejercicioDesc;
        final String gif2= ejercicioGif;
        final String video2= ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // The info tap pauses the countdown, and the running timer cancels itself on its next
        // tick, within 100 ms; then the detail screen opens with the four exercise extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);

                startActivity(intent);

            }

        });

        // Bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the nested checks only hide
        // it again. When the monthly flag is false, the banner loads whatever the other flags say.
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
        
        // Get preferences
        sharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);

        // Preference assignments
        duration = Integer.parseInt("60");

        // Init components
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite edge as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds becomes 60000 ms, the first timer's total.
        long tiempo = duration * 1000; //Convert to milliseconds

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno14(Pause_14.this);

            }
        });

        // Count down timer
        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Dividing milliseconds by duration*10 gives the percent of time left:
                    // 60000/600 = 100 at the start, 30000/600 = 50 halfway, 0 at the end.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);
                    // Only live ticks store the time, so after a pause timeRemaining holds the
                    // last value that was displayed.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The flags never stop the timer directly; the timer cancels itself on the
                    // first tick after a flag is set.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both sound preferences default to true, so the whistle and voice are on unless
                // the user has switched them off.
                if(sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    // Announces the exercise that MainActivity14 is about to show.
                    ttsManager.initQueue(String.valueOf(ejercicio));
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // cannot return to the pause screen.
                finishAffinity();

            }
        }.start();

        // Close routine
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, and the countdown then stops on its next tick while
                // the dialog is open.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share the app link
        ImageView shareicon = findViewById(R.id.buttonShare);
        shareicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser, with the
                // countdown left paused.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Continue button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Continue resumes the countdown from where it stopped: it clears both flags,
                // restarts the GIF and builds a new timer.
                if(sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(info);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: a pause taken when the last tick read 42300 ms shows 42, and the new
                // timer starts from 42300 ms.
                long tiempo =timeRemaining;

                // Continue can be pressed while the old timer is still live, since the flags have
                // just been cleared; cancelling it stops two timers from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempo, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Still divides by the full duration, so the bar picks up at the same
                            // fraction: 42300/600 = 70.
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        String ejercicio = ejercicioName;
                        if(sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(String.valueOf(ejercicio));
                        }

                        // This finish path repeats the first timer's, so a resumed countdown ends
                        // the same way as an uninterrupted one.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause button
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag and speaks; the timer stops itself on its next tick, and
        // timeRemaining keeps the last displayed value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String info = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(info);
                }
            }
        });

        //Previous exercise button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume as
                // this activity leaves.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(String.valueOf(ejercicio));
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish rather than finishAffinity, so only this screen closes and the
                // activities below it stay.
                finish();

            }
        });

        //Next exercise button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(String.valueOf(ejercicio));
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requesting a new ad on close means a fresh one is loading before the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused
     * until continue is pressed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated tap runs the continue handler in full: it speaks the resume phrase,
            // restarts the GIF and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one the user paused or cancelled stays as it
        // was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, which keeps timeRemaining at
            // the last value shown.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and the countdown pauses
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; callers discard the instance, and the dialog's
     * own listeners handle everything afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it. The countdown then
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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

                    // Opens the routine list, then dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));

                    // The interstitial is shown only on the else branch, that is, when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {

                        mInterstitialAd.show();

                    }
                    // Marking the routine cancelled keeps the onStop that follows finish from
                    // setting resumeOnStart.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused set, so the countdown still waits for the
                    // continue button.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * Every request is built with the test-device id; the same builder is used for the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads one banner request; the listener callbacks do nothing, so a banner that fails to load
     * simply stays empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(
                new AdListener() {
                    public void onAdLoaded() {
                    }
                    public void onAdClosed() {
                    }
                });
    }

    /**
     * Forwards the lifecycle to the banner; the null check matters only if the view is missing
     * from the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner stops its ad activity while this screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the banner releases its resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
