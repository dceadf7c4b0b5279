/*
 * Runs one timed superset exercise screen: it shows the exercise title, a looping GIF read from
 * assets, and a 35-second countdown with a progress bar, a seconds label and optional spoken and
 * whistle cues. Pause, info, detail and close actions only raise the shared isPaused or isCanceled
 * flags, and each timer tick reads those flags and cancels itself. Resume builds a new timer from
 * the remaining time saved by the last running tick. The left button goes to the Pause_24 rest
 * screen. Confirming exit returns to the level list. Banner and interstitial ads depend on a
 * subscription flag kept in a private preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Both countdown timers and all button handlers run on the main thread and share isPaused,
 * isCanceled and timeRemaining, so a flag set in a click handler is seen by the next tick.
 */
public class MainActivity24 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; set once in onCreate and used both for the start time in
     * milliseconds and for the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * True while the workout is paused by pause, info, detail, close or back; only the resume
     * button clears it.
     */
    private boolean isPaused = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Set when leaving the exercise, so a timer still ticking stops instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Filled once in onCreate and copied into final locals, so the detail screen gets the same
     * values the title shows.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Milliseconds left as of the last tick that ran unpaused; resume restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Always refers to the newest timer, so resume and onDestroy cancel the one that is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Default preferences that hold the "voz" voice and "pito" whistle switches, read on every
     * cue.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this named file, separate from the default preferences used for
     * sound settings.
     */
    public static final String PREF_FILE="MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device that never stored a flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

// start available gifs
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        // Name and description come from string resources, so they follow the device language.
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        // Asset file name used both to load the GIF here and as an extra for the detail screen.
        ejercicioGif = "barra_m2_4.gif";
        ejercicioVideo ="lnQN-X_h2qE";


        TextView texto = (TextView) findViewById(R.id.titulo);
        texto.setText(ejercicioName);
        ImageView imagen1 = findViewById(R.id.image);
        imagen1.setImageResource(R.drawable.clases_b_02);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory as bytes. If the asset cannot be opened, the catch
            // leaves the view without animation and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout botondesc = (LinearLayout) findViewById(R.id.info);
        botondesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening details pauses the workout; the tick cancels the timer, and the user
                // must press resume when back.
                gifImageView.stopAnimation();
                // Reassigns the same default preferences already loaded below, so sound settings
                // read afterwards are unchanged.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused=true;

                Intent descIntent = new Intent(MainActivity24.this, DetailActCls.class);
                descIntent.putExtra("titulo", titulo);
                descIntent.putExtra("desc", desc);
                descIntent.putExtra("gif", gif);
                descIntent.putExtra("video", video);
                startActivity(descIntent);
            }
        });

        ImageView imagen = findViewById(R.id.ejer24);
        imagen.setImageResource(R.drawable.ic_tool_8);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 35 seconds, for example a start time of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt("35");

        ImageView botoninfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        botoninfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Raising the flag stops the countdown at its next tick; nothing in this handler
                // resumes it.
                isPaused=true;
                new DialogInfoSuperSet(MainActivity24.this);
            }
        });

        ///Subscription
        // Retrieve the ad container.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check current subscription statuses.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden whatever the
            // other two flags hold, and when it is false setUpBottomBanner loads ads.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView buttonresume = findViewById(R.id.continuar);
        buttonresume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                // Resuming cancels the earlier CountDownTimer and starts a new one from the saved
                // remaining time.
                long timeLeft = timeRemaining;
                // Cancelling first keeps two timers from ticking at once and both writing
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 20400 ms left, the new timer starts from 20400, so the
                // label shows 20 and the progress is 20400 / 350 = 58.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The same flag check as the first timer, so a later pause also stops this
                        // replacement.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: 35000 / (35 * 10) = 100 at
                            // the start and 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //Change the global variable if the timer is successfully running.
                            timeRemaining = millisUntilFinished;
                        } else {
                        cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true, so spoken cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });
        ImageView buttonpause = (ImageView) findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Pausing only sets the flag; the running timer cancels on its next 100 ms tick,
                // and timeRemaining keeps the last running value.
                isPaused=true;
            }
        });
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the countdown stops rather than firing
                // onCountdownFinish after this screen has gone.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    // The spoken text is the pause phrase followed directly by the exercise name.
                    ttsManager.initQueue(pausa+name);
                }
                Intent clase = new Intent(MainActivity24.this, Pause_24.class);
                startActivity(clase);
                // Passing 0, 0 switches to the rest screen with no animation, and finish() drops
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

            ImageView buttonright = findViewById(R.id.right);
            // No forward button is offered for this exercise.
            buttonright.setVisibility(View.GONE);


        ImageView buttonclose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is shown while the workout is paused behind it; choosing
                // to continue dismisses it without clearing isPaused.
                new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The shared text is a store page address built from this package name.
                final String packageName="com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName );
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

// start progress bar and timer
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as the
        // progress falls.
        progressBar.setRotation(180.0f);
        textView = (TextView)findViewById(R.id.timer);

        // Init engine and entries
        ttsManager = new TTSManager();
        // Created before onCreate returns, so it exists before any resume, pause or finish cue can
        // call initQueue.
        ttsManager.init(MainActivity24.this);

        // start timer en milisec
        long startTime = duration * 1000;
        // Counts down from 35000 ms with a tick every 100 ms.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks isPaused and isCanceled and cancels itself, so pausing takes
                // effect within one 100 ms tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Change the global variable if the timer is successfully running.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Shared end handling for both this timer and any resume timer.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

// interstitial initialization
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener reloads after each close, and the first load is requested at once, so an ad
        // can be ready when the user exits.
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
    // Start and Stop Animation
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the activity becomes visible again, even if the
        // countdown is still paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }
    // Back press asks for confirmation instead of closing
    @Override
    public void onBackPressed(){
        // super is not called, so back never closes the screen directly; the user must confirm in
        // the dialog.
        new DialogCerrarRutina(MainActivity24.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Sets the bar to zero, shows the end text and stops the GIF. It plays the whistle when "pito"
     * is on and speaks the end text when "voz" is on, both defaulting to true.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ende = getResources().getString(R.string.end);
            ttsManager.initQueue(ende);
        }
    }

    /**Dialog Close */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, the same as the close
            // icon or the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ok = (Button) dialog.findViewById(R.id.buttonSalir);
            Button no = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            ok.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Returns to the level list. When the monthly flag is false, an
                            // interstitial is shown as well.
                            Intent startIntent = new Intent(getApplicationContext(), Clase2ActivityNivel_2.class);
                            startActivity(startIntent);
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    }
                                }
                            }else{mInterstitialAd.show();}

                            // Marks the exercise as cancelled so any running timer stops itself
                            // before finish() closes this screen.
                            isCanceled=true;
                            dialog.dismiss();
                            finish();
                        }
                    });
            no.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request names DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity24.DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against onResume running without a banner view having been found
        // in onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Banner ad load */
    private void setUpBottomBanner() {

        // Called only when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(MainActivity24.DEVICE_ID).build();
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

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current timer so it does not tick against views of a destroyed activity.
        countDownTimer.cancel();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
