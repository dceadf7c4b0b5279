/*
 * Runs a 60-second rest countdown before an exercise screen. onCreate loads the exercise title,
 * description and GIF, wires the control buttons and starts a CountDownTimer whose ticks update a
 * seconds counter and a reversed progress bar. Pausing works through flags: buttons and onStop set
 * isPaused or isCanceled, and the next tick cancels the timer, so timeRemaining is left as the
 * restart point that the continue button and onStart use. A finished countdown or the forward
 * button opens MainActivity12, and the back arrow opens MainActivity11. Subscription flags in the
 * MyPrfDB preferences decide whether banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Preferences file that holds the subscription booleans; the mode 0 used with it is
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Countdown length in seconds, also used as the divisor when scaling remaining milliseconds to
     * progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TextView textView;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick, and isCanceled marks that the screen is being
     * left; either flag makes onTick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the countdown was active; the continue
     * button restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    String ejercicio0Name,ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is spoken by the back arrow, and ejercicioName by the forward button and
        // at the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.barra_m7_17);
        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        // Asset file name, read below for the animation and passed as an extra to the detail
        // screen.
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";


        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory before animating; if the asset cannot be opened, the
        // view is simply left without an animation.
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {
        }

        ImageView imageView = (ImageView) this.findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies captured by the info listener and sent as extras to DetailActCls.
        final String finalTitle = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here means that on return onStop has not set resumeOnStart, so the
                // countdown stays paused until continue is pressed.
                isPaused = true;
                Intent myIntent = new Intent(Pause_12.this, DetailActCls.class);
                myIntent.putExtra("titulo", finalTitle);
                myIntent.putExtra("desc", finalDesc);
                myIntent.putExtra("gif", finalGif);
                myIntent.putExtra("video", finalVideo);
                Pause_12.this.startActivity(myIntent);
            }
        });

        // Init Admob
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // If any of the three subscription keys is true, the banner is hidden and never loaded;
        // only non-subscribers reach setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        }
        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        }
        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        }
        else {
            // initialize bottom banner
            setUpBottomBanner();
        }

        TextView textPause = (TextView) this.findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Get Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duration
        duration = Integer.parseInt("60");

        // Get progressBar
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        // Get textView
        textView = (TextView) this.findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts so that onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // Allow Counting Down
        long milliseconds = duration * 1000;

        ImageView infoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, and the countdown stays paused
                // after it closes.
                new DialogInfoClase9Entreno8(Pause_12.this);

            }
        });

        // Set Counter
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millsUntilFinished) {
                // Once either flag is set, the timer cancels itself without touching
                // timeRemaining, so that value keeps the last active tick.
                if(!isPaused && !isCanceled) {
                    // Update TextView
                    textView.setText(String.valueOf(millsUntilFinished / 1000));

                    // Update ProgressBar
                    int progress = (int) (millsUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millsUntilFinished;
                }
                else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Play a sound
                if(sharedPref.getBoolean("pito", true)) {
                    // The whistle plays unless the "pito" preference is switched off; it defaults
                    // to true.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Speak out
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Announces the exercise that is about to start, unless "voz" is off.
                    ttsManager.initQueue(text);
                }
                // Restore progress to initial state
                progressBar.setProgress(0);

                // Go to the exercise screen
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so going back from MainActivity12 does not return to this rest
                // screen.
                finishAffinity();


            }
        }.start();

        // Close Set
        ImageView close = (ImageView) this.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the exit dialog at once, and pausing stops the countdown
                // while it is open.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Set
        ImageView shareSet = (ImageView) this.findViewById(R.id.buttonShare);
        shareSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the share chooser means onStop will not schedule an
                // automatic resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continue Button
        ImageView continueButton = (ImageView) this.findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speak out
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer is built, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;

                // Set Counter
                if (countDownTimer != null) {
                    // Stops the previous timer so that two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time; for example, pausing at 42300 ms gives a
                // new 42.3-second run, and progress continues on the same scale because duration
                // is still 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millsUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Update TextView
                            textView.setText(String.valueOf(millsUntilFinished / 1000));

                            // Update ProgressBar
                            int progress = (int) (millsUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millsUntilFinished;
                        }
                        else {
                            this.cancel();
                        }
                    }

                    // Same end-of-rest sequence as the first timer: whistle, spoken name, reset
                    // bar, then move to MainActivity12.
                    @Override
                    public void onFinish() {

                        // Speak out
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Restore progress to initial state
                        progressBar.setProgress(0);

                        // Go to the exercise screen
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });

        // Pause Button
        ImageView pauseButton = (ImageView) this.findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick and cancels, and timeRemaining
                // keeps the value to resume from.
                isPaused = true;

                // Speak out
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Skip Set backward
        ImageView setBackward = (ImageView) this.findViewById(R.id.left);
        setBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // scheduling a resume while the screen closes.
                isPaused = true;
                isCanceled = true;

                // Speak out
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this screen is finished, unlike the finishAffinity used when the countdown
                // ends.
                finish();
            }
        });

        // Skip Set forward
        ImageView setForward = (ImageView) this.findViewById(R.id.right);
        setForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Speak out
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is created and loaded for every user; whether it is shown is decided in
        // the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an ad is closed, a new one is requested so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an ad may already be available when the user leaves through the exit
        // dialog.
        requestNewInterstitial();
        // End Admob Interstitial Init

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation that onStop stopped.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; performClick reuses the continue
        // listener, which also speaks the continue message when "voz" is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; a countdown the user had paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same exit dialog as the close button instead of leaving straight away.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Request Interstitial Ad
    private void requestNewInterstitial() {
        // Requests from the device with this id are marked as test ad requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner; the null check covers a banner that was not
        // found.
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
     * Builds and shows the exit dialog inside its constructor; callers create it and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside touch closes it and leaves the
            // countdown paused until continue is pressed.
            dialog.setCancelable(true);

            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            // A transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(colorDrawable);

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen before this activity finishes.
                    Intent Salir = new Intent(Pause_12.this.getApplicationContext(),Clase10ActivityEntreno19.class);
                    Pause_12.this.startActivity(Salir);


                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the screen as left, so a late tick cancels the timer and onStop does
                    // not schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
