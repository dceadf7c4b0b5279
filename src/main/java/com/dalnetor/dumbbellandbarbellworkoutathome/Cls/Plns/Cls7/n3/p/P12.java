/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and an animated
 * GIF from the assets, counts down 50 seconds on a text label and a progress bar, and then moves
 * on to M12. The pause, continue, previous (M11) and next (M12) buttons, the info screens and the
 * exit dialog all steer one shared countdown through the isPaused, isCanceled and timeRemaining
 * fields. Setting a flag makes the next tick cancel the timer, and continuing builds a fresh timer
 * from the remaining time. onStop and onStart pause and resume a running countdown. Spoken cues
 * and a whistle follow the default preferences, and the banner and interstitial ads appear only
 * when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.DialogInfoClases7Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {
    /**
     * Passed as a test device id to both ad requests this class builds, in setUpBottomBanner and
     * requestNewInterstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loaded in onCreate and reloaded after each close; it is shown only from the exit dialog, and
     * only when no subscription flag is set.
     */
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Name of the preferences file that holds the subscription flags; the spoken-cue and whistle
     * settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Length of the countdown in seconds; it is also the base of the divisor used for the progress
     * bar value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by any control that stops the step; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (previous, next, exit) and cleared by continue; like isPaused,
     * it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens the subscription store in private mode (0) through the application context.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so with no stored flags the ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        android.content.SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(str, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String str, boolean value) {
        getPreferenceEditObject().putBoolean(str, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before building the info dialog, so the timer
        // does not keep running behind it.
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoClases7Nivel3 alert = new DialogInfoClases7Nivel3(P12.this);
                    }
                });

        // ejercicio0Name is spoken when going back to M11; ejercicioName is the title here and is
        // spoken when moving on to M12.
        ejercicio0Name = getResources().getString(R.string.z45);
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo= "yadSyxuu0DA";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIFImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the GIF asset cannot be read, the IOException is swallowed and the screen works
        // without an animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView buttonEjercicio = (ImageView) findViewById(R.id.ejer12);
        buttonEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in colorRojo.
        buttonEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        // Final local copies let the anonymous listener below pass the exercise details to
        // DetailActCls.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(P12.this, DetailActCls.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", des);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {
                    setUpBottomBanner();
                }
            }
        }

        //preparate-> tiempo inicio y pausa tiempo
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Temporizador iniciar y pausar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so the timer below counts down 50000 ms with a tick every 100 ms.
        duration = Integer.parseInt("50");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks toward the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created once here and shared by every spoken cue on this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Temporizador inicial
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly: a set flag makes this tick cancel it,
                // which leaves timeRemaining at the last value recorded while it ran.
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 49999 ms shows 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 500 ms per step, so 50000 ms gives 100, 25000 ms gives 50
                    // and the last ticks give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //Pito
                if (sharedPref.getBoolean("pito", true) == true) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sText = ejercicioName; //SPEAKING TEXT
                    ttsManager.initQueue(sText);
                }
                progressBar.setProgress(0);
                // Starts M12 without a transition animation; finishAffinity then closes this
                // activity and those beneath it in the task with the same affinity, so back does
                // not return here.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Because the countdown is paused here, closing or dismissing the dialog
                        // leaves it stopped until continue is pressed.
                        DialogCerrarRutina alert = new DialogCerrarRutina(P12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pauses the step before handing off to the share chooser.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resumes the step by clearing both flags, dropping any existing timer and
                        // building a new one from timeRemaining, so time already spent is not
                        // counted again; pausing at 32400 ms restarts from 32400 ms.
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String sText = getResources().getString(R.string.sn_weiter); //SPEAKING TEXT
                            ttsManager.initQueue(sText);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Cancelling first keeps two timers from ticking and finishing at the same
                        // time.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer built in onCreate.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                                else {
                                    cancel();
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (sharedPref.getBoolean("pito", true) == true) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String sText = ejercicioName; //SPEAKING TEXT
                                    ttsManager.initQueue(sText);
                                }

                                progressBar.setProgress(0);
                                Intent intent = new Intent(P12.this, M12.class);
                                startActivity(intent);
                                overridePendingTransition( 0, 0);
                                finishAffinity();
                            }
                        };
                        countDownTimer.start();
                    }
                });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only sets the flag; the timer cancels itself on its next tick.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String sText = getResources().getString(R.string.sn_pause); //SPEAKING TEXT
                            ttsManager.initQueue(sText);
                        }
                    }
                });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both flags are set before leaving, so the next tick cancels this
                        // screen's timer instead of updating the display.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String sText = ejercicio0Name; //SPEAKING TEXT
                            ttsManager.initQueue(sText);
                        }
                        Intent intent = new Intent(P12.this, M11.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        // Unlike onFinish, finish() closes only this activity.
                        finish();
                    }
                });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true) == true) {
                            String sText = ejercicioName; //SPEAKING TEXT
                            ttsManager.initQueue(sText);
                        }
                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean loaded = mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so the next show does not reuse a spent one; the
        // first request is sent right after the listener is set.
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
        // onStart also runs on the first launch, but resumeOnStart is true only after onStop
        // interrupted a running countdown.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking continue, which also speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown just as the
        // close button does.
        DialogCerrarRutina alert = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    //------LIFECYCLE--------
    @Override
    public void onResume() {
        super.onResume();

        // The banner object exists even when it is hidden for subscribers, so it is still paused,
        // resumed and destroyed along with the activity.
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
        // Each call builds a fresh request with the test device id and loads the interstitial
        // again.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //DialogCerrarRutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close button does, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //button
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this task's activities and returns to C7ActN3; afterwards the
                    // interstitial is shown only to users with none of the three subscription
                    // flags.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C7ActN3.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    }
                    else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        }
                        else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                            else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown canceled so that any tick still pending cancels the
                    // timer.
                    isCanceled = true;
                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the screen's
            // own continue control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
