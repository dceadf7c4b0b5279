/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and a looping GIF read
 * from assets, then counts down 35 seconds with a number label and a progress bar, and when time
 * runs out it whistles, speaks and moves to a pause screen. The pause, resume, skip, info, share
 * and close controls share the isPaused and isCanceled flags and timeRemaining. A running timer
 * stops itself on its next tick once either flag is set, and resuming starts a new timer from
 * timeRemaining. A banner ad and an interstitial are used only when none of three subscription
 * flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. Voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private int duration;
    /**
     * Together with isCanceled, this is read by every timer tick. Setting either flag to true
     * makes the active timer cancel itself on its next tick, so pausing never needs a direct
     * reference to the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that has never been stored reads as false, meaning "not subscribed".
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;

    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicioNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m7_34);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_34);
        ejercicioGif = "man_m7_34.gif";
        ejercicioVideo = "LyRT_si_a7k";
        ejercicioNext = getResources().getString(R.string.man_m7_34);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing or unreadable asset raises IOException, which is caught below, so the
            // screen then runs without the animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies that the info click listener can capture.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView icono = (ImageView) findViewById(R.id.ejer5);
        icono.setImageResource(R.drawable.ic_tool_8);

        LinearLayout abrir = (LinearLayout) findViewById(R.id.info);
        abrir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds. It scales both the initial timer (35 × 1000 = 35000
        // ms) and the progress percentage.
        duration = Integer.parseInt("35");
        ImageView abrirVentana = (ImageView) findViewById(R.id.buttonInfoClases);
        abrirVentana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The three subscription checks are nested so the banner is hidden if any one flag is
        // true, and loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

        }else{

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

            }
            else{

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);

                }else {
                    setUpBottomBanner();
                }
            }

        }
        ImageView startBtn = (ImageView) findViewById(R.id.continuar);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer so that two timers never drive the label and bar at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the time left at the last tick, with one tick every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Converts the time left into a 0–100 percentage. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int ipg = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(ipg);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting defaults to true, so speech is on unless it has been turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continua = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continua);
                }
            }
        });

        ImageView stopBtn = (ImageView) findViewById(R.id.pausa);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(pausa + "" + nombre);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(pausa + "" + nombre);
                }
                Intent i = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The progress bar and the timer label must be assigned before the first timer starts
        // below, because its ticks write to both. The 180° rotation makes the bar shrink from the
        // opposite side.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Text-to-speech is set up here, before any click handler or the countdown finish can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The first countdown uses the full duration. Later resumes use timeRemaining.
        final long ms = 1000 * duration;
        countDownTimer = new CountDownTimer(ms, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int ipg = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(ipg);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is not used, and this call does not load anything. Loading is started
        // by requestNewInterstitial at the end of onCreate.
        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one is closed, so there is one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly here stops the timer at once, without waiting for the next tick
            // to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new MainActivity5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a countdown runs to zero without being paused or cancelled. It sets the
     * bar to zero, plays the whistle if "pito" is enabled (default true), announces the next
     * exercise if voice is enabled, and replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(pausa + "" + nombre);
        }

        Intent i = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when no subscription flag is set. Requests and loads the bottom banner, and
     * registers a listener whose callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Builds the ad request with the test device registered
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Load the banner ad
        mBottomBanner.loadAd(adRequest);

        //Listens for banner ad events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        // Passes the activity lifecycle on to the banner so it can resume its work. The null check
        // covers the case where no banner view was bound.
        super.onResume();
        //Called automatically when the activity resumes
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Lets the banner pause its work while the activity is not in the foreground.
        super.onPause();
        //Called automatically when the activity is paused
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed.
        super.onDestroy();
        //Called automatically when the activity is destroyed
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds an ad request with the test device added and starts loading an interstitial. The ad
     * is shown later from the exit dialog.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog. Creating an instance builds the dialog and shows it at once, and
     * the reference to the instance is never kept. The close icon and the continue button only
     * dismiss it, while the exit button ends the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back also dismisses it, which leaves the
            // workout paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout's overview screen before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno19.class));
                    // The interstitial is shown only when all three subscription flags are false,
                    // using the same nesting as the banner check in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {

                    }else{

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {

                        }
                        else{

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {

                            }else {
                                mInterstitialAd.show();
                            }
                        }

                    }
                    // Marks the countdown as cancelled so that a pending tick stops it. onStop
                    // then sees the flag and does not arm resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
}
