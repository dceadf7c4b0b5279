/*
 * Runs one timed exercise screen. It shows the exercise GIF from assets and counts down 35 seconds
 * on a text label and a progress bar. When the time ends, or an arrow is tapped, it moves to a
 * pause screen and finishes itself. Three fields are shared by the countdown, the buttons and the
 * lifecycle methods: isPaused and isCanceled stop the timer on its next tick, and timeRemaining
 * lets "continuar" start a fresh timer from where it stopped. Subscription flags kept in a private
 * preferences file decide whether banner and interstitial ads appear. Voice prompts play only
 * while the "voz" preference is on.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {


    /**
     * Stays null until near the end of onCreate; the click handlers use it only after onCreate has
     * returned.
     */
    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    /**
     * Checked on every tick; once true, the running timer cancels itself within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving for good, so neither a tick nor onStop treats the countdown
     * as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; "continuar" builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Added to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //test device ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioName is used for the title and for the left-arrow voice prompt; ejercicioNext
        // is spoken on the right arrow and when the countdown ends.
        ejercicioName = getResources().getString(R.string.barra_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_6);
        ejercicioGif = "barra_m3_6.gif";
        ejercicioVideo = "NIODZmelDQI";
        ejercicioNext = getResources().getString(R.string.barra_m3_6);



        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView tit =findViewById(R.id.titulo);
        tit.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before playing. If it can't be opened, the
        // IOException is ignored, the view shows no animation and the rest of the screen still
        // works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies that the anonymous info listener below can capture.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ej = (ImageView) findViewById(R.id.ejer7);
        ej.setImageResource(R.drawable.ic_tool_8);

        // Pauses the countdown and opens the detail screen with the title, description, GIF name
        // and video id as extras.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);

                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it sets both the timer length and the progress scale.
        duration = Integer.parseInt("35");

        // Stops the GIF and pauses the countdown before creating the info dialog.
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;
                DialogInfoClase9Entreno13 infoClase9Entreno13 = new DialogInfoClase9Entreno13(MainActivity7.this);

            }
        });


        //Banner setup
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag changes the outcome: when it is true the banner is hidden, and the
        // nested checks set the same GONE state again. Otherwise a banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //the user has monthly subscription access, so don't show ads.
            mBottomBanner.setVisibility(View.GONE);

            //check for other subscriptions too.
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            //show ads because user doesn't have subscription
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Cancels any earlier timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining and not from the full duration, so a pause keeps the
                // time already used.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick that finds the screen paused or canceled stops the timer and
                        // leaves timeRemaining unchanged.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Milliseconds divided by duration*10 gives a 0–100 value. With 35 s
                            // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progressPercent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercent);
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




                // The default of true means voice prompts are on unless "voz" was saved as false.
                if(sharedPref.getBoolean("voz", true)) {
                    final String strWeiter =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strWeiter);
                }

            }
        });



        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, and
                // "continuar" restarts it later.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                final String strPause =getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(strPause);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a tick still queued stops instead of updating views
                // or starting its own transition.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // TTS configuration
                    final String strPausa =getResources().getString(R.string.pausa);
                    final String strName = ejercicioName;
                    ttsManager.initQueue(strPausa + strName);
                }
                // Goes to Pause_7 without a transition animation, then finishes so this screen is
                // not left on the back stack.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // TTS configuration
                    final String strPausa =getResources().getString(R.string.pausa);
                    final String strName = ejercicioNext;
                    ttsManager.initQueue(strPausa + strName);
                }
                // Goes the same way as a finished countdown: it speaks ejercicioNext and opens
                // Pause_8.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown in its constructor, so the object is not kept.
                DialogCerrarRutina closeRutina1 = new DialogCerrarRutina(MainActivity7.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;


                // Opens the system chooser to share a plain-text store link; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");


                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it empty from the opposite side as the value
        // falls.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for the first run.
        final long durationInMillis = duration * 1000; // Convert seconds to milliseconds

        // Ticks every 100 ms, so a pause takes effect quickly and the text changes once per second
        // from the division by 1000.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercent);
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


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so a later show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready before the user leaves through the exit dialog.
        requestNewInterstitial();

    }


    /**
     * Start GIF animation on start of activity
     */

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap on "continuar" restarts the timer from timeRemaining and plays its
            // voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * Stop GIF animation on stop activity
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is set to resume; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly, because no tick would do it while the activity is in the
            // background.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super: it opens the confirm-close dialog and pauses instead of
        // leaving.
        DialogCerrarRutina closeRutina1 = new DialogCerrarRutina(MainActivity7.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }




    /**
     * Shared end of the countdown for both timers. It sets the bar to zero, whistles if "pito" is
     * on (default true), speaks the next exercise if "voz" is on, then opens Pause_8 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

            if(sharedPref.getBoolean("voz", true)) {
                // TTS configuration
                final String strPausa =getResources().getString(R.string.pausa);
                final String strName = ejercicioNext;
                ttsManager.initQueue(strPausa + strName);
            }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Confirm-close dialog. Its constructor builds, wires and shows the dialog, and it reads the
     * enclosing activity's preferences and interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it and the countdown
            // stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout list screen before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno6.class));



                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown when leaving.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    //the user has monthly subscription access, so don't show ads.

                    //check for other subscriptions too.
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    //show ads because user doesn't have subscription

                    mInterstitialAd.show();

                }


                // Keeps onStop, which runs after finish(), from setting resumeOnStart.
                isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until "continuar" is
            // tapped.
            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }

            });




            dialog.show();

        }

    }


    /*
    **MARK: this section uses sharedPreference to save and retrieve subscription statuses.
     */

    public static final String PREF_FILE = "MyPrfDB";


    /*
    MARK: shared preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the subscription flags live in the "MyPrfDB" file, separate from
        // the default preferences used for "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
    MARK: sharedpreference Editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

        return editor;
    }

    /*
    MARK: retrieve a boolean value
    You can call this method to retrieve saved statuses
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        SharedPreferences pref = getPreferenceObject();
        // Missing keys read as false, so a subscription never saved counts as no subscription.
        return pref.getBoolean(pref_key, false);
    }

    /*
    MARK: saving a boolean type value

    You can call this method to save subscription items statuses

     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes to disk on the calling thread and returns a success flag, which this
        // method does not use.
        editor.putBoolean(pref_key, pref_value).commit();

    }





    private void setUpBottomBanner(){
        // The banner request includes the test device from DEVICE_ID.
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

    /**
     * Resumes the banner with the activity; the banner is paused and destroyed in the two methods
     * below.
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

    // Request a new interstitial ad.
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Starts an asynchronous load; the result replaces whatever the interstitial held before.
        mInterstitialAd.loadAd(adRequest);
    }
}
