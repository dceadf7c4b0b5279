/*
 * Runs a 60-second rest countdown before a workout exercise, showing that exercise's title and
 * animated GIF and announcing it by whistle and text-to-speech when the countdown ends, then
 * opening MainActivity6. The countdown cannot truly pause: pausing sets a flag, the next tick
 * cancels the timer, and resuming builds a new timer from the last remaining time saved in
 * timeRemaining. The onStop and onStart callbacks reuse that same resume path. Subscription flags
 * stored in a private preference file decide whether banner and interstitial ads are loaded or
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Spoken by the left button when the user steps back; it holds the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Length of the rest in seconds; it sets the timer length and the divisor that maps remaining
     * milliseconds to progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Pause and cancel flags are read by every tick, so setting either one stops the running timer
     * at its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a running tick; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart knows to resume it automatically.
     */
    private boolean resumeOnStart = false;

    //Bottom Banner
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in their own private file, apart from the default preferences that
     * hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user counts as unsubscribed until a flag has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the value is on disk once the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names load the same string resource, so the left button and the end of the
        // countdown announce the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_4);

        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, leaving the GIF view empty without stopping
        // the countdown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //CARGAMOS FOTO
        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_01);

        final LinearLayout info = findViewById(R.id.info);

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Opening the exercise details pauses the countdown but does not set resumeOnStart, so on
        // return the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent presentacion = new Intent(Pause_6.this, DetailActCls.class);
                presentacion.putExtra("titulo", titulo1);
                presentacion.putExtra("desc", desc);
                presentacion.putExtra("gif", gif);
                presentacion.putExtra("video", video);
                startActivity(presentacion);
            }
        });

        //Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, whatever the nested checks find,
        // and it is loaded only when that flag is absent.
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

        TextView textView = findViewById(R.id.textPausa);
        textView.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);
        // Gives a rest of 60 seconds, so MILLIS_IN_FUTURE is 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so the falling progress value appears to drain from the
        // opposite side.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        long MILLIS_IN_FUTURE = duration * 1000;

        ttsManager = new TTSManager();
        // Set up before the timer starts so the speech manager exists by the time any tick or
        // finish callback uses it.
        ttsManager.init(Pause_6.this);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_6.this);
            }
        });

        // The timer is given the full length and a 100 ms interval; this first instance is later
        // replaced by the continue button's copy of the same callbacks.
        countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused & !isCanceled) {
                    Pause_6.this.textView.setText("" + millisUntilFinished / 1000);

                    // With 60 seconds FACTOR is 600, so 60000 ms left gives 100 and 30000 ms gives
                    // 50, meaning progress falls linearly from 100 toward 0.
                    int FACTOR = duration * 10;
                    int progress = (int) (millisUntilFinished / FACTOR);

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing and cancelling both work by stopping the timer here. timeRemaining
                    // keeps the last value that was saved before the flag was set.
                    cancel();
                }
            }

            public void onFinish() {

                // The whistle and voice settings default to true when they have never been saved.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicioName;
                    ttsManager.initQueue(ejercicio0);
                }

                progressBar.setProgress(0);

                Intent newActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task,
                // so back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the same confirm dialog as the back key and pauses the
                // countdown while the dialog is shown.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShared = findViewById(R.id.buttonShare);
        buttonShared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown before the chooser opens, so time does not run
                // while the user is in another app.
                android.content.Intent myIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(android.content.Intent.createChooser(myIntent, "Share with"));

            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // onStart also resumes by clicking this button, so the continue phrase is spoken
                // there too when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weitern = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weitern);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The remaining time is copied before the old timer is cancelled, so the new timer
                // starts where the paused one stopped. For example, pausing at 42300 ms left
                // restarts a 42300 ms countdown showing 42.
                long timerequal = timeRemaining;
                // The old timer is cancelled explicitly so two timers never tick at once when
                // continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to one must be
                // copied to the other.
                countDownTimer = new CountDownTimer(timerequal, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused & !isCanceled) {
                            Pause_6.this.textView.setText("" + millisUntilFinished / 1000);

                            int FACTOR = duration * 10;
                            int progress = (int) (millisUntilFinished / FACTOR);

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio0 = ejercicioName;
                            ttsManager.initQueue(ejercicio0);
                        }

                        progressBar.setProgress(0);

                        Intent newActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops at its next tick, within about 100
                // ms.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausen);
                }
            }
        });

        final ImageView leftBtn = findViewById(R.id.left);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick and onStop does
                // not plan a resume for this closing activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                // The left arrow goes back to MainActivity5 and closes only this activity, unlike
                // the end of the countdown.
                Intent activity = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView rightBtn = findViewById(R.id.right);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }

                // The right arrow skips the rest and opens MainActivity6 at once, without the
                // whistle.
                Intent activity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Fullscreen Banner
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        //Full screen
        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so the next exit can show a loaded one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {  //Start Animation
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens once per stop/start cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button so the new timer is built from
            // timeRemaining exactly as a manual resume would be.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() { //Stop Animation
        super.onStop();
        // Only a running countdown is marked for auto-resume; one already paused by the user stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, because the
            // activity is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the confirm dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows an exit-confirmation dialog as soon as it is constructed, so callers only
     * need to create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog and leave the
            // countdown paused; the user resumes with the continue control.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the level screen and sets isCanceled so the stopped countdown cannot
            // be resumed by later callbacks.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));

                    // The interstitial is shown only when the monthly flag is absent; when it is
                    // set, the inner checks do nothing.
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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The same request builder, with the test device registered, is used for both the interstitial
     * and the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener is attached after loadAd and both of its callbacks are empty, so loading or
     * closing the banner does nothing more here.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate even when hidden, so these null checks guard only
        // the case where lifecycle calls come before that lookup.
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
}
