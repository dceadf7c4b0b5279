/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's name, an animated
 * GIF loaded from assets and a 35-second countdown with a progress bar, spoken cues and a whistle.
 * When the countdown ends, or when the left or right arrow is tapped, it opens the matching pause
 * screen and finishes itself. The isPaused and isCanceled flags are shared by the buttons, the
 * lifecycle callbacks and the running timer, which checks them on each tick to stop itself.
 * Subscription flags read from a private preference file decide whether the banner and
 * interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the timer state in fields so that a paused countdown can be rebuilt later from the last
 * remaining time.
 */
public class MainActivity13 extends AppCompatActivity {
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file that holds the subscription flags; sound settings are read from
     * the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches, both
     * defaulting to on.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by any action that should halt the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so that onStop does not arrange for the countdown to
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; also the divisor that scales milliseconds into progress units.
     */
    private int duration;


    /**
     * Last remaining time seen by onTick, in milliseconds; the play button starts a new timer from
     * this value, and it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so that onStart resumes it by simulating a tap
     * on the play button.
     */
    private boolean resumeOnStart = false;

    /**
     * get shared preference object reference
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * get shared preference editor method
     */

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * get local shared preference value for is item purchased true or false
     * if item is not purchased it will returns false
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        // Returns false for any product id that has never been saved.
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * function to save value in shared preference
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Text shown for this exercise and for the next one; the GIF and video fields are keys passed
     * on to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


//---------------------------DATOS-----------------------------------------------------------------


        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        // Asset file name; it is read as raw bytes below rather than as a drawable resource.
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";

        ejercicioNext = getResources().getString(R.string.barra_m1_1);

        //---------------------------Adjuntos a Actividad-----------------------------------------------------


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);//imagen
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);//titulo

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);//GIF
        // If the asset cannot be opened or read, the IOException is swallowed and the GIF view
        // stays empty while the rest of the screen still works.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //------------DATOS ENVIADOS A DETAIL ACTIVITY-------------
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;


        ImageView equipo= (ImageView) findViewById(R.id.ejer13);//IMAGEN EQUIPO
        equipo.setImageResource(R.drawable.ic_tool_8);

        //=================== BOTON FLECHA IR A DETAILLED ACTIVITY====================

        LinearLayout btnInfo = (LinearLayout) findViewById(R.id.info);
        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it does not resume by
                // itself when the user comes back.
                isPaused=true;
                Intent menu2 = new Intent(MainActivity13.this, DetailActCls.class);
                //-------------DATOSLLEVADOS A DETAIL ACTIVITY --------------
                menu2.putExtra("titulo", titu);
                menu2.putExtra("desc", des);
                menu2.putExtra("gif", g);
                menu2.putExtra("video", v);
                startActivity(menu2);
            }
        });

        //=================== TIEMPO DE EJERCICIO ======================

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so every instance of this screen lasts 35 seconds.
        duration = Integer.parseInt("35");

        //=================== BOTON INFO COMO ENTRENAR ======================================

        ImageView btninfo=(ImageView)findViewById(R.id.buttonInfoClases);

        btninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                // The dialog constructor shows itself, so no reference is kept.
                new DialogInfoGiantSet(MainActivity13.this);

            }
        });

        //===================PRO START======================================================//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly flag is set, the banner is hidden and the nested checks only set the
        // same visibility again; when it is not set, a banner ad is loaded whatever the other two
        // flags hold.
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

        //===================PRO END========================================================//

        //=============== BOTON PLAY =====================

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play also acts as resume: it clears both flags, then replaces any old timer with
                // a new one that starts from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume from the remaining time
                if (countDownTimer != null) {
                    // Cancelling the previous timer first keeps two timers from ticking into the
                    // same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused timer is not suspended but cancelled; the fields keep the state
                        // needed to rebuild it.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives progress 100,
                            // 17500 ms gives 50 and 0 ms gives 0.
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
                // The spoken cue is queued after the timer has already started, so speech and
                // countdown run together.
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String alert = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(alert);
                }
            }
        });
        //===================BOTON PAUSA======================================================//
        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String alert = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(alert);
                }
                // The flag is set after the cue is queued; the timer cancels itself on its next
                // tick, within about 100 ms.
                isPaused = true;
            }
        });

        //===================BOTON ANTERIOR ======================================================//

        ImageView Left = (ImageView) findViewById(R.id.left);
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume for
                // this finishing screen.
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String pause=getResources().getString(R.string.pausa);
                    String alert = ejercicioName;
                    // Speaks the pause word followed by this exercise's own name, because the left
                    // arrow goes to the pause screen before this exercise.
                    ttsManager.initQueue(pause+alert);
                }
                // Zero transition animations and finish make the swap look like an in-place change
                // of screen.
                Intent nuevo = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(nuevo);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //===================BOTON SIGUIENTE======================================================//


        ImageView Right = (ImageView) findViewById(R.id.right);
        Right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    String pause=getResources().getString(R.string.pausa);
                    String alert = ejercicioNext;
                    ttsManager.initQueue(pause+alert);
                }
                // Same path as the timer's end: the pause screen before the next exercise.
                Intent nuevo = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(nuevo);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //=============== BOTON CERRAR =====================

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing happens only after the dialog is shown; if the user chooses to continue,
                // the countdown stays paused until play is tapped.
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        //=================== BOTON SHARE====================

        ImageView cuadro = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown in the same way as the other buttons that lead away from
        // the screen.
        cuadro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //===================PROGRESS BAR======================================================//

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //===================TEXT TO SPEECH======================================================//

        ttsManager = new TTSManager();

        // Must be initialised before any timer callback or button queues speech.
        ttsManager.init(this);

        // Initial countdown, started as soon as the screen is created; it updates the display
        // every 100 ms, and its onTick keeps the same rules as the play button's timer.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




        // Created with the application context; it is shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each close, a new ad is requested so that a loaded ad is ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, requested during onCreate so the ad can be ready by the time the exit dialog
        // is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Clears the flag before the simulated tap so that a later onStart without an onStop in
        // between does not restart the timer twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused stays paused
        // after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving the screen
        // directly.
        new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();

        isPaused = true;


    }


    /**DIALOGO CERRAR RUTINA**/
    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless, untitled dialog with three buttons; two of them only
         * dismiss it, and one ends the workout.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back also dismisses it, like
            // the two dismiss buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonCerrar2 = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCerrar3 = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrar2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Starts the workout's menu screen before the ad is shown, so the interstitial
                    // appears above that screen.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
                    //================PRO CAMBIO============================================//
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // Shown only when the monthly flag is not set; whatever the other flags
                        // hold does not change this choice.
                        mInterstitialAd.show();
                    }
                    //===========PRO CAMBIO END===============================================//

                    isCanceled = true;

                    // The dialog is dismissed before finish so that its window does not outlive
                    // the activity.
                    dialog.dismiss();
                    finish();
                }

            });


            buttonCerrar3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



    //TIMER TERMINADO: SILBATO, VOZ Y SIGUIENTE PAUSA ===========================================

    private void onCountdownFinish() {

        // Clears the bar, because the last tick can fire up to 100 ms before the end and leave a
        // small value.
        progressBar.setProgress(0);
        // Whistle and voice have separate switches; each defaults to on when it has never been
        // set.
        boolean sound = sharedPref.getBoolean("pito", true);
        if (sound) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pause=getResources().getString(R.string.pausa);
            String alert = ejercicioNext;
            ttsManager.initQueue(pause+alert);
        }
        // Normal end of the exercise: the same pause screen that the right arrow opens.
        Intent menu3 = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(menu3);
        overridePendingTransition(0,0);
        finish();
    }

    //PUBLICIDAD BOTTOM BANNER
    private void setUpBottomBanner() {
        // Requests are marked with a test device id; the same builder pattern is used for the
        // interstitial.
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
        // Banner ad resume, pause and destroy follow the activity's lifecycle; the null checks
        // cover any call that comes before the banner view is found in onCreate.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once in onCreate and again after each ad close, so that a loaded ad is ready for the
     * exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
