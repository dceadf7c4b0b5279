/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a progress bar and the seconds on screen, and then
 * opens the next pause screen. Pausing works through the isPaused and isCanceled flags: whatever
 * sets them makes the running CountDownTimer cancel itself on its next tick, while timeRemaining
 * keeps the last remaining time so the continue button can build a fresh timer from it. onStop and
 * onStart use resumeOnStart to pause and resume the timer when the screen goes to the background.
 * Subscription flags in a private preference file decide whether ads are shown, and default
 * preferences switch the spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is a different
     * file from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; each call looks up the preferences again instead of keeping
     * a field.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    private SharedPreferences.Editor getPreferenceEditObject() {SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }
    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String monthlyId){
        return getPreferenceObject().getBoolean(monthlyId,false);
    }
    public void saveSubscribeItemValueToPref(String monthly, boolean status){
        // commit writes synchronously, so a read made right after it sees the new value.
        getPreferenceEditObject().putBoolean(monthly,status).commit();
    }

    // Duration in seconds
    private int duration;
    /**
     * Texts for the current exercise. ejercicioNext is the name spoken when moving on to the
     * following screen, and ejercicioGif is an asset file name loaded into the GIF view.
     */
    String ejercicioName, ejercicioVideo, ejercicioNext, ejercicioDesc, ejercicioGif;

    // Google ADS
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to every AdRequest builder in this class as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are checked on every tick, and if either is true the timer cancels itself.
     * isCanceled marks leaving the screen; isPaused marks a pause that continuar can undo.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; continuar starts a new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart restarts it through the continuar
     * button.
     */
    private boolean resumeOnStart = false;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = this.getResources().getString(R.string.man_m3_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1"+".gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = this.getResources().getString(R.string.barra_m3_15);

        ImageView IVimagenclase = findViewById(R.id.image);
        IVimagenclase.setImageResource(R.drawable.clases_b_09);

        final TextView TVTituloejer = findViewById(R.id.titulo);
        TVTituloejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        try {
            // Any IOException, for example a missing asset, is swallowed: the view shows no
            // animation and the timer still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView IVinfoejer = findViewById(R.id.ejer3);
        IVinfoejer.setImageResource(R.drawable.ic_tool_8);

        /*
        ===================================================================================== INFO
         */

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the timer at its next tick. Coming back from the detail
                // screen does not restart it, because onStop then sees it paused, so the user must
                // press continuar.
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        // Convert duration string to integer
        String durationStr = "35";
        // 35 seconds; duration also sets the progress scale used on every tick.
        duration = Integer.parseInt(durationStr);

        /*
        ===================================================================================== DIALOG INFO - TOOLTIP
         */

        ImageView helpButton = findViewById(R.id.buttonInfoClases);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // As with the info button, the timer stays paused after the dialog closes until
                // continuar is pressed.
                new DialogInfoClase9Entreno3(MainActivity3.this);
            }
        });

        /*
        ===================================================================================== IN APP PURCHASES
         */

        //initiate create ads; subscribers get no banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden; an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            MainActivity3.this.setUpBottomBanner();
        }

        /*
        ===================================================================================== CONTINUAR
         */

        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still alive so that two timers cannot tick and write
                // timeRemaining at once, for example when continuar is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time rather than from duration, so the
                // countdown continues where it stopped; the tick logic matches the first timer's
                // in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is the number of milliseconds per percent. With duration
                            // 35 it is 350, so 35000 ms left gives 100 and 17500 ms gives 50,
                            // while the text shows 17500/1000 = 17 because integer division
                            // truncates.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The flags are checked here rather than in the click handlers, so a
                            // pause takes effect up to 100 ms later, and the tick that sees the
                            // flag does not update timeRemaining.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues are on unless the user turned them off.
                if (sharedPref.getBoolean("voz", true))
                {
                    String TTSCrono = MainActivity3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTSCrono);
                }
            }
        });

        /*
        ===================================================================================== PAUSA MENU
         */

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true))
                {
                    String TTSPausa = MainActivity3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTSPausa);
                }
                // Only the flag is set here; the running timer cancels itself on its next tick and
                // the remaining time stays in timeRemaining.
                isPaused = true;
            }
        });

        /*
        ===================================================================================== ATRAS - ADELANTE
         */

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the timer stops and onStop does not
                // mark a resume for a screen that is finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String baseString = MainActivity3.this.getResources().getString(R.string.pausa);
                    String ej = ejercicioName;
                    // Announces the current exercise name, while the right button and the end of
                    // the countdown announce the next one.
                    ttsManager.initQueue(baseString + ej);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Finishing removes this screen from the back stack, so going back from the pause
                // screen does not return to this exercise.
                MainActivity3.this.finish();
            }
        });

        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String baseString = MainActivity3.this.getResources().getString(R.string.pausa);
                    String ej = ejercicioNext;
                    ttsManager.initQueue(baseString + ej);
                }

                // Same steps as the left button, but it opens Pause_4 and speaks the next
                // exercise's name.
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                MainActivity3.this.finish();
            }
        });

        /*
        ===================================================================================== DIALOG EXIT SALIR APP
         */

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the exit dialog also pauses the timer, which stays paused if the user
                // stays on the screen.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*
        ===================================================================================== SHARE APP
         */

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Rotated 180 degrees, so the filled part is drawn from the opposite end as progress falls
        // from 100 toward 0.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created here in onCreate, before any click can happen; every listener calls ttsManager
        // without a null check.
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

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

                public void onFinish() {
                    onCountdownFinish();
                }
            }.start();


        //  Create the interstitial ad and set its Ad Unit ID
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //  Load a fresh ad once the current one is closed
        mInterstitialAd.setAdListener(new AdListener()
        {
            public void onAdClosed()
            {
                // Requests the next interstitial after each close so that a new one can load for
                // the next exit.
                requestNewInterstitial();
            }
        });

        // First load, so an ad may already be ready when the user exits through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including after a return from info or share, even
        // though the timer stays paused then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the continuar handler, which rebuilds the timer from
            // timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resuming; a timer the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here rather than at the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen: it opens the exit dialog and pauses, and the screen is left
     * only through the dialog's exit button.
     */
    public void onBackPressed()
    {
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may not have brought it to zero.
        progressBar.setProgress(0);

        // "pito" defaults to true, like "voz".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String baseString = MainActivity3.this.getResources().getString(R.string.pausa);
            String ej = ejercicioNext;
            ttsManager.initQueue(baseString + ej);
        }

        // The natural end of the countdown leads to the same screen as the right button.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        MainActivity3.this.finish();
    }

    // Google ADS
    private void setUpBottomBanner() {
        // The request carries the test-device id, and the listener's overrides only call the base
        // methods.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's, so it pauses, resumes and is destroyed
        // together with the screen.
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

    //  Create a new ad request. This one is for interstitial ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            CerrarDialog.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog; the timer stays paused
                    // until continuar is pressed on the main screen.
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Opens the workout's class screen before this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
                    startActivity(intent);


                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // Reached only when none of the three subscription flags is set, so
                        // subscribers see no interstitial.
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps any later tick or onStop from treating the timer as running
                    // while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
