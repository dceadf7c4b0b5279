/*
 * Runs a ten-second rest countdown before the next exercise of a giant-set workout, showing that
 * exercise's title and looping GIF, a circular progress bar and the seconds left. A single
 * CountDownTimer is live at a time: pausing flips isPaused so the next tick cancels it, and
 * resuming builds a fresh timer from timeRemaining, the value stored on the last tick. When the
 * countdown ends it optionally whistles and speaks the exercise name, then opens MainActivity8.
 * Arrow buttons jump straight to MainActivity7 or MainActivity8, and the close dialog returns to
 * Clase13ActivityEntreno1, showing an interstitial ad when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    //  AD DEVICE ID FOR TEST
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences store that holds the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set once in onCreate from resources and assets; ejercicio0Name is spoken when going back,
     * ejercicioName when going forward or finishing.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Loaded only when the monthly flag is false, but always looked up, so the lifecycle calls
     * below can reach it.
     */
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Queues spoken cues; created and initialised in onCreate before any button or timer callback
     * can use it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor that scales milliseconds to the progress
     * value.
     */
    private int duration;


    /**
     * isPaused stops the timer at its next tick and can be undone by continuar; isCanceled marks
     * that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran, used as the length of the timer built on
     * resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Returns false for any key that has never been saved, so a fresh install counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strPurchaseIndex) {
        return getPreferenceObject().getBoolean(strPurchaseIndex, false);
    }

    /**
     * commit writes synchronously, so the value is on disk before this returns; its boolean result
     * is ignored.
     */
    public void saveSubscribeItemValueToPref(String strPurchaseIndex, boolean value) {
        getPreferenceEditObject().putBoolean(strPurchaseIndex, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never rebuilds the activity and restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_1);
        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //region Gif
        gifImageView = findViewById(R.id.gifImageView); //creating an object of GifImageView
        // If the asset cannot be read the exception is swallowed, the GIF view stays empty and the
        // rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //endregion

        final ImageView ejercicioIcon = findViewById(R.id.ejer8);
        // Tints the icon for this exercise red, marking it in the row of exercise icons.
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView info = findViewById(R.id.image);
        info.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;

        LinearLayout info0 = findViewById(R.id.info);
        // Opens the detail screen for this exercise; the countdown is paused first and only
        // restarts from continuar or from onStart.
        info0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);
                startActivity(intent);
            }
        });
        // <editor-fold defaultstate="collapsed" desc="ADS AND IN PURCHASE">

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            ////-------------    Begin ad loading    ---------------////////
            //Loads ad at bottom of screen
            setUpBottomBanner();

        }
        //</editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Context">
        ///////         Context          ///////////
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches are read from the default preferences
        // and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Get timer duration
        duration = Integer.parseInt("10");

        // Get progress bar
        progressBar = findViewById(R.id.progressBar);
        // Turned half a round so the progress drains from the other side of the ring.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        //</editor-fold>

        //----------     Start Speech     -----------

        // Start the text to speech directly
        ttsManager = new TTSManager();
        // Created before the timer starts, so onFinish and the buttons always find an initialised
        // manager.
        ttsManager.init(this);

        // <editor-fold defaultstate="collapsed" desc="GenerateProgress">

        final long mDurationInMillis = duration * 1000;
        //Countdown

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown while the giant-set info dialog is shown.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_8.this);
            }
        });

        // <editor-fold defaultstate="collapsed" desc="new CountDownTimer">
        countDownTimer = new CountDownTimer(mDurationInMillis, 100) {

            // Ticks every 100 ms; once paused or cancelled it stops itself on the next tick, so a
            // pause takes effect within about 100 ms.
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds are rounded down, so 9999 ms shows 9; progress is millis /
                    // (duration * 10), which for 10 s is millis / 100, taking 10000 ms to 100 and
                    // 4500 ms to 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // circular progress value
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);

                    // Stored only while running, so after a pause it holds the last value shown.
                    timeRemaining = millisUntilFinished;
                }

            }

            // Fires when the full countdown runs out without being paused.
            public void onFinish() {

                //---------        End Sign       ---------//
                if (sharedPref.getBoolean("pito", true)) {
                    // Played with the application context, so it does not depend on this activity
                    // staying alive.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String n = ejercicioName;
                    ttsManager.initQueue(n);
                }

                // Cleared because the last tick can leave a small value above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity8 will not return here.
                finishAffinity();

            }
        }.start();

        //</editor-fold>

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opening the close dialog also pauses the timer; dismissing the dialog does not resume
        // it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown and GIF before handing a plain-text link to the system share
        // chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                //Send above text to other app.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes from the stored remaining time; onStart also triggers this through performClick,
        // so the spoken "continue" cue plays there too.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Captured before the new timer is built; for example a pause at 4300 ms yields a
                // fresh 4300 ms timer.
                long d = timeRemaining;

                // <editor-fold defaultstate="collapsed" desc="CountDownTimer">
                if (countDownTimer != null) {
                    // Cancelling first ensures two timers never run and finish twice.
                    countDownTimer.cancel();
                }
                // The same tick and finish logic as the first timer, so progress continues from
                // the shared duration scale rather than from d.
                countDownTimer = new CountDownTimer(d, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // circular progress value
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Same end sequence as the first timer: whistle, spoken name, then
                    // MainActivity8 with the task cleared.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String n = ejercicioName;
                            ttsManager.initQueue(n);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
                //</editor-fold>


            }
        });

        final ImageView buttonParar = findViewById(R.id.pausa);
        // Pausing stops the GIF and sets the flag; the timer object itself is cancelled on its
        // next tick.
        buttonParar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        final ImageView buttonLeft = findViewById(R.id.left);
        // Skips back to the previous exercise screen without waiting for the countdown.
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels on its next tick and onStop will
                // not schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String n = ejercicio0Name;
                    ttsManager.initQueue(n);
                }

                // Unlike onFinish this uses finish, so only this screen is closed.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = findViewById(R.id.right);
        // Skips the rest and goes straight to MainActivity8, announcing that exercise.
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops the timer so its onFinish cannot open MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String n = ejercicioName;
                    ttsManager.initQueue(n);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
        //</editor-fold>

        // <editor-fold defaultstate="collapsed" desc="ADMOB_INTERSTITIAL">

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Built for every user; whether it is shown is decided later in the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads the next ad as soon as one is closed, so a later show call has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, while the countdown runs.
        requestNewInterstitial();
        //</editor-fold>

    }

    // <editor-fold defaultstate="collapsed" desc="Lifecycle">

    @Override
    protected void onStart() {
        // Runs on first launch too, so the GIF starts here as well as in onCreate.
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one the user had paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses the countdown and asks through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //</editor-fold>

    private void requestNewInterstitial() {

        // Each call builds a new request; used both at start and after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }//RequestNewInterstitial

    /**
     * The listener callbacks are empty, so load results change nothing on screen.
     */
    private void setUpBottomBanner() {

        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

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

    /**
     * Forwards lifecycle calls to the banner; the null check covers callers before onCreate has
     * found it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    } //onPause

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    } // onDestroy


    // <editor-fold defaultstate="collapsed" desc="CERRAR RUTINA">

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog in one step, so callers only construct it; the caller pauses
         * the countdown itself.
         */
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back closes it like the no button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button si = dialog.findViewById(R.id.buttonSalir);
            final Button no = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine opens the workout's main screen, shows the interstitial to users
            // without the monthly flag, and ends this activity.
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Started before the ad is shown, so the ad appears over the new screen.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));

                    // Show the interstitial only to users without a subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as left so onStop does not schedule a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Closes the dialog only; the user must press continuar to restart the countdown.
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Shown last, after every listener is attached.
            dialog.show();

        }
    }
    //</editor-fold>
}
