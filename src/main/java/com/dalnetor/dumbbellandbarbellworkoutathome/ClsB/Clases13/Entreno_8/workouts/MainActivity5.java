/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF loaded
 * from assets, and a 35-second countdown drawn on a flipped progress bar and a seconds label. When
 * the countdown ends or the right arrow is tapped, it moves on to Pause_6, and the left arrow
 * moves to Pause_5; either way this screen finishes. Every timer and button shares the flags
 * isPaused and isCanceled. Pausing only sets a flag, the running timer cancels itself on its next
 * tick, and timeRemaining keeps the last ticked value so the continue button can restart from
 * there. Spoken cues and a whistle follow the "voz" and "pito" settings, and ads appear only when
 * the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preferences file that holds subscription booleans; it is separate from
     * the default preferences in sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Set once in onCreate; name and description come from string resources, the GIF value is an
     * asset path, and the video value is handed to the detail screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it gives the first timer's length and also scales the progress
     * bar in every tick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by any pause-like action; a running timer checks it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (arrows or exit), so onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick; the continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed in onStop when the timer was running and consumed in onStart, so a screen sent to the
     * background resumes by itself.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so a rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";

        ejercicioNext = getResources().getString(R.string.barra_m1_14);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        /**Muestra nombre titulo del ejercicio*/
        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into memory; if the asset cannot be opened, the exception is
            // swallowed and the screen simply runs without animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }





        // Snapshots of the exercise values, read later by the info click listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageToolIv = findViewById(R.id.ejer5);
        imageToolIv.setImageResource(R.drawable.ic_tool_8);

        LinearLayout clickMenu = findViewById(R.id.info);
        clickMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the detail screen pauses the timer. Because isPaused is already true
                // when onStop runs, no auto-resume is armed, and the user must tap continue on
                // return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer below turns this into 35000 ms.
        duration = Integer.parseInt("35");



        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pauses the same way as the info row before building the class info dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 cdd = new DialogInfoClase9Entreno1(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and when false
        // the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared first; otherwise the new timer's first tick would see
                // them and cancel itself.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long duration = timeRemaining;
                // Any previous timer is cancelled so two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration*10). With 35 s, 35000/350 = 100 at
                            // the start and 17500/350 = 50 halfway, reaching 0 at the end.
                            int progres = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progres);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so cues are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String stringName = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringName);
                }


            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is not cancelled here; it stops on its next tick, within 100 ms, and
                // timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stringName = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringName);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // this screen is finishing.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String stringName = getResources().getString(R.string.pausa);
                    String ejercicioNextName = ejercicioName;
                    ttsManager.initQueue(stringName + ejercicioNextName);
                }

                // overridePendingTransition(0, 0) swaps screens with no animation, and finish
                // removes this one from the back stack.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the left arrow, but it announces ejercicioNext and goes to Pause_6,
                // the same target as a finished countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String stringName = getResources().getString(R.string.pausa);
                    String ejercicioNextName = ejercicioNext;
                    ttsManager.initQueue(stringName + ejercicioNextName);
                }

                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit confirmation and pauses the timer while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String stringImage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, stringImage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate 180°
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, before the timer starts; the click listeners that use
        // it can only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long duration = this.duration * 1000;
        // First run of the timer: 35000 ms with a tick every 100 ms. Its tick logic is the same as
        // the continue button's timer.
        countDownTimer = new CountDownTimer(duration, 100) {

            public void onTick(long millisUntilFinished) {
                // cancel() here is the timer's own, so a pause takes effect from inside the tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progres = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                    progressBar.setProgress(progres);
                    timeRemaining = millisUntilFinished;
                }

            }

            public void onFinish() {
                onCountdownFinish();

            }
        }.start();

        // The interstitial's first load is requested here, and onAdClosed requests another, so one
        // is ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, even while paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue tap, which rebuilds the timer from timeRemaining and speaks the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer arms the resume; a user pause stays paused across backgrounding.
        // The timer is cancelled directly because no tick may come while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {


        // Back does not leave the screen directly; it opens the exit dialog and pauses.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }


    /**
     * Shared end step for both timers: it clears the bar, plays the whistle if "pito" is on,
     * speaks the next exercise, then opens Pause_6 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String stringName = getResources().getString(R.string.pausa);
            String ejercicioNextName=ejercicioNext;
            ttsManager.initQueue(stringName + ejercicioNextName);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Load an Ad into the bottom banner
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Add Ad Listener to keep track of the lifecycle events occurring in an ad
        mBottomBanner.setAdListener(new AdListener() {
            /**
             * Called when an ad is loaded.
             */
            @Override
            public void onAdLoaded() {
            }

            /**
             * Called when an ad is closed.
             */
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle; the null check guards each forward.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!=null) {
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
        // A fresh request is built for every load, including each reload after an ad closes.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance creates and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageViewCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button imageButtonSalirRutina = dialog.findViewById(R.id.buttonSalir);
            Button imageButtoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //dismiss the dialog
                    dialog.dismiss();
                }
            });

            imageButtonSalirRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to the routine screen; the interstitial is shown only when
                    // the monthly flag is false.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as leaving so onStop does not arm an auto-resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });


            // Only closes the dialog. The timer stays paused until continue is tapped on the
            // screen.
            imageButtoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //dismiss the dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
