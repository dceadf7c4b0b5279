/*
 * Runs one timed exercise in a workout sequence. It shows the exercise name, an animated GIF from
 * the assets and a 35-second countdown with text and a progress bar, then plays a whistle and
 * speech if the preferences allow and opens Pause_14. The timers never stop themselves at once:
 * the buttons and lifecycle methods set isPaused or isCanceled, and the running CountDownTimer
 * sees the flag on its next tick and cancels itself. timeRemaining keeps the time left as of the
 * last tick, so the play button can start a new timer from that point. Banner and interstitial ads
 * are skipped when the monthly subscription flag in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /*
    1. initialize private member variables and constants
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;


    /**
     * Every timer tick checks both flags. Setting either one makes the running timer cancel itself
     * within about 100 ms. isCanceled also marks that the screen is being left, so onStop does not
     * plan a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused. The play button builds its
     * new timer from this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, then read and cleared by onStart so the
     * countdown picks up again after the activity returns.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds. It also scales the progress value computed in each tick.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Exercise details set in onCreate. They are shown in the title, sent to the detail screen and
     * spoken by the voice prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;




    /*
    2. helper methods to access the shared preferences
     */
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false for a key that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean enable) {
        // commit writes synchronously and returns whether it worked; that result is ignored here.
        getPreferenceEditObject().putBoolean(key, enable).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        /*
        inicio detalles del ejercicio
         */
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo ="ArEkpNtyN3k";

        ejercicioNext = getResources().getString(R.string.barra_m8_7);

        /*
        fin detalles del ejercicio
         */

        ImageView ejercicioImage = findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_09);



        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // load the exercise gif from the assets; a missing file is ignored
        try {
            // The whole GIF file is read into a byte array before it is handed to the view. If the
            // read fails, the view simply stays empty.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies that the anonymous click listener below captures and puts into the detail
        // intent.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejercicioImageInfo = findViewById(R.id.ejer13);
        ejercicioImageInfo.setImageResource(R.drawable.ic_tool_8);


        // clicking the info text renders the info detail layout
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open. Because isPaused is true,
                // onStop does not set resumeOnStart, so the timer waits for the play button after
                // the user returns.
                isPaused = true;
                Intent detailsIntent = new Intent(MainActivity13.this, DetailActCls.class);
                detailsIntent.putExtra("titulo", title);
                detailsIntent.putExtra("desc", description);
                detailsIntent.putExtra("gif", gifName);
                detailsIntent.putExtra("video", videoId);
                startActivity(detailsIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationRaw = "35";
        // With the value 35 the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(durationRaw);

        // clicking the exercises button renders the exercises detail layout
        ImageView exercisesButton = (ImageView) findViewById(R.id.buttonInfoClases);
        exercisesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the timer before the exercises dialog opens; only the play button
                // restarts it.
                isPaused = true;
                new DialogInfoClase9Entreno1(MainActivity13.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true monthly flag on its own hides the banner. The nested biyearly and yearly checks
        // only set the same GONE state, so setUpBottomBanner runs only when the monthly flag is
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        ImageView butPlay = findViewById(R.id.continuar);
        butPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the GIF and clears both flags, so the new timer's ticks are not
                // cancelled straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy hides the field. It holds the time at which the earlier timer
                // stopped.
                long timeRemaining = MainActivity13.this.timeRemaining;
                // main timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // This check is how pause, close and navigation actually stop the
                        // countdown: the timer cancels itself on the first tick after a flag is
                        // set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 350. At 35000 ms left the progress is
                            // 100, at 17500 ms it is 50, and it falls toward 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity13.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so the voice prompt plays unless it was
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String descripcion = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descripcion);
                }
            }
        });

        // pause button for countdown page
        ImageView pauseButton = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and stops the GIF. The timer cancels itself on its next tick, and
        // timeRemaining keeps the value from the last tick it ran.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String descripcion = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descripcion);
                }
                isPaused = true;
            }
        });

        //atras
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set before finish so that onStop does not plan a resume for a
                // screen that is going away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instrucion = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(instrucion + ejercicio);
                }
                // Moves back to Pause_13. overridePendingTransition(0, 0) turns off the change
                // animation, and finish takes this screen off the back stack.
                Intent pause = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to Pause_14, the same screen onCountdownFinish opens. Both flags
                // stop the timer before the screen is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String instrucion = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(instrucion + ejercicio);
                }
                Intent pause = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // close button for countdown page
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close dialog and pauses the countdown. Its continue button only closes
                // the dialog, so the timer picks up again only through the play button.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // share button for countdown page
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // descending progress bar for countdown page
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees draws it from the opposite end, so it empties toward that
        // side as the progress value falls.
        progressBar.setRotation(180);

        // initialize TextView for countdown page
        textView = (TextView) findViewById(R.id.timer);

        // initialize TTSManager for countdown page
        ttsManager = new TTSManager();
        // Set up here, after the listeners were attached. This works because the listeners only
        // use ttsManager when clicked, which is after onCreate has finished.
        ttsManager.init(this);

        // main timer
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity13.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /*
        para los anuncios de google admob
         */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new ad after each interstitial is closed, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load happens at creation whatever the subscription state; the subscription
        // check is made only before show.
        requestNewInterstitial();

        /*
          fin para los anuncios de google admob
        */


    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // On the first start resumeOnStart is false, so this runs only after onStop paused a
        // running timer. performClick reuses the play button's logic, which resumes from the saved
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused here, so a timer the user paused stays paused.
        // countDownTimer is always set, because onCreate builds one before any onStop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same close dialog and pause as the close
        // button.
        new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // private methods for countdown page
    private void onCountdownFinish() {
        // Clears the bar, because the last tick before finish can leave a progress value above 0.
        progressBar.setProgress(0);

        // play sound effect
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // announce the next exercise and move to the pause screen
        if (sharedPref.getBoolean("voz", true)) {
            String instrucion = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(instrucion + ejercicio);
        }
        // Same target as the right button, so the flow goes on to the rest screen after this
        // exercise.
        Intent pause = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }


            /*
        para los anuncios de google admob barra inferior
         */

    private void setUpBottomBanner(){
        // Built the same way as the interstitial request in requestNewInterstitial.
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
        // The null checks guard the ad calls; the banner is found in onCreate, so here it is only
        // null if the layout lacks it.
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

    /*
        fin banner
         */


    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor. Callers throw away the instance, and
         * the dialog lives on through its own window.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside closes it, just like buttonCerrar and
            // buttonContinuar. Each of these leaves the timer paused.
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
                    // Exit goes back to the Clase9ActivityEntreno1 menu. The interstitial is shown
                    // only when the monthly flag is false, then isCanceled is set before finish so
                    // onStop will not plan a resume.
                    Intent menuV1 = new Intent(getApplicationContext(), Clase9ActivityEntreno1.class);
                    startActivity(menuV1);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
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
    /*
        para los anuncios de google admob
         */

    private void requestNewInterstitial() {
        // The result of the load is not checked here. A show before the load finishes depends on
        // how the ads library handles that case.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /*
          fin para los anuncios de google admob
        */
}
