/*
 * Shows a 60-second countdown screen for the exercise whose title, description, gif and video id
 * are set in onCreate, then opens MainActivity4 when the count reaches zero. One CountDownTimer at
 * a time updates the timer text and progress bar; on every tick it reads the shared isPaused and
 * isCanceled flags, cancels itself once either is set, and otherwise saves the remaining time in
 * timeRemaining. Tapping continuar replaces the timer with a new one that counts down from
 * timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown and later resume
 * it. Subscription flags in a private preferences file decide whether the bottom banner is loaded
 * and whether an interstitial is shown when the user quits through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    /**
     * Name of the private preferences file (mode 0) that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Registered as a test device on every AdRequest built in this class, for both the banner and
     * the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an unknown subscription reads as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String subscribe) {
        return getPreferenceObject().getBoolean(subscribe, false);
    }

    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribe, boolean value) {
        getPreferenceEditObject().putBoolean(subscribe, value).commit();

    }

    /**
     * Countdown length in seconds; it is also the base of the progress divisor used in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Set by every control that pauses or leaves the countdown; a running timer checks it on each
     * tick and cancels itself when it is set.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, exit dialog), which also keeps onStop
     * from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continuar restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running timer, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when the left button goes back to MainActivity3.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);

        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        // Asset file name; the same string is read for the gif below and passed to DetailActCls.
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes a byte array; if
            // opening fails, the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView circle = (ImageView) findViewById(R.id.ejer4);
        circle.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with the red tint.
        circle.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Copied into finals so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pausing before opening the details makes the timer cancel itself at its
                        // next tick; because isPaused is then true, onStop does not set
                        // resumeOnStart, so on return the user must tap continuar.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_4.this, DetailActCls.class);

                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner is hidden whatever the
        // other flags hold, and when it is false the banner is loaded.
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

        //Textview pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so the countdown lasts 60 seconds (60000 ms below).
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech engine is set up here, before any handler calls initQueue.
        ttsManager.init(this);
        long durationMillis = (long) (duration * 1000);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor; the timer stays paused until
                // continuar is tapped.
                new DialogInfoClase9Entreno11(Pause_4.this);
            }
        });

        // Starts at once with the full 60000 ms; 100 is passed as the tick interval.
        countDownTimer = new CountDownTimer((durationMillis), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows 59 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (600) maps the remaining time onto 0..100: 60000 ms
                    // gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once paused or canceled, the timer stops itself here, leaving timeRemaining
                    // at the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true, so the whistle and the spoken exercise name
                // are on unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textParaDecir = ejercicioName;
                    ttsManager.initQueue(textParaDecir);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and those below it in the task, so going
                // back from MainActivity4 does not return here.
                finishAffinity();
            }
        }.start();


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(Pause_4.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Pauses the countdown before handing a fixed plain-text message to the
                        // system share chooser.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Announces the resume, restarts the gif and clears both flags before the
                        // new timer is built, so its first tick is not cancelled.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textParaDecir = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(textParaDecir);
                        }

                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;
                        // Resuming cancels the paused timer and starts a fresh one from the last
                        // saved remaining time. If no tick has run yet, timeRemaining is still 0
                        // and the new timer starts from 0 ms.
                        long durationMillis = timeRemaining;

                        // The old timer is cancelled so that two timers never update the same
                        // views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer, but counting from
                        // timeRemaining; progress is still divided by the full duration, so
                        // resuming at 30000 ms starts the bar at 50.
                        countDownTimer = new CountDownTimer(durationMillis, 100) {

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
                                    String textParaDecir = ejercicioName;
                                    ttsManager.initQueue(textParaDecir);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();

                            }
                        }.start();

                    }
                }
        );

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only the flag is set here; the running timer cancels itself at its next
                        // tick, and from then on timeRemaining stops changing.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String textParaDecir = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(textParaDecir);
                        }
                    }
                });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting both flags stops any running timer at its next tick and keeps
                        // onStop from arming a resume.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textParaDecir = ejercicio0Name;
                            ttsManager.initQueue(textParaDecir);
                        }

                        Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        // Plain finish() here, unlike the timer's finishAffinity(), so the
                        // activities below stay in the back stack.
                        finish();
                    }
                });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same MainActivity4 the timer
                // would, announcing the same name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textParaDecir = ejercicioName;
                    ttsManager.initQueue(textParaDecir);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // Loaded now so the ad can be shown at once when the user exits through
        // DialogCerrarRutina.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh ad after each close, so a later exit has a new interstitial to show.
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
        // Restarts the gif each time the screen becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler, so the restart takes the same path as a user
            // tap, spoken cue included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is cancelled and marked for resume; a user pause
        // or a departure leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses the countdown and asks through
        // DialogCerrarRutina.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Used for the first load in onCreate and again after each close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthlyId flag is false.
     */
    private void setUpBottomBanner() {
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
        // Forwards the activity lifecycle to the banner, so it pauses and resumes with the screen
        // and is destroyed with it.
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

    /**
     * Builds and shows a modal close dialog from its constructor; creating an instance is all that
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it; like the close and continue
            // buttons, that leaves the countdown paused until continuar is tapped.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog

            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens Clase13ActivityEntreno18 before finishing; the interstitial is shown
                    // only when the monthlyId flag is false, as with the banner.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arming a resume while this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
