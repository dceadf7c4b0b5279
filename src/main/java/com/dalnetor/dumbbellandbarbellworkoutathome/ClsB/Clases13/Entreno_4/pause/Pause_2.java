/*
 * A ten-second rest screen counts down before the next exercise of a workout sequence, shows that
 * exercise's title, animated GIF and info links, and then opens MainActivity2. The countdown is a
 * helper CountDownTimer whose callbacks share the isPaused and isCanceled flags with every button
 * handler, so setting either flag makes the next tick stop the timer. timeRemaining records the
 * last tick, and the continue button builds a fresh timer from it. onStop and onStart use
 * resumeOnStart to pause the countdown while the screen is hidden and resume it afterwards. Banner
 * and interstitial ads load unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one rest step; left leads back to MainActivity1 and right, or the end of the
 * countdown, leads on to MainActivity2.
 */
public class Pause_2 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Loaded once in onCreate and reloaded after each close; shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that should freeze the countdown; the running timer checks it on each
     * tick.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and exit, which leave the screen, so onStop does not schedule a resume
     * for them.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, which tells onStart to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicio0Name, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens "MyPrfDB" as a private preferences file; these are the subscription flags, kept
     * apart from the default settings read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a new install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked, so the activity is not recreated by rotation and the timer and
        // flags survive a turn of the device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The previous exercise's name, spoken when the user goes back with the left button.
        ejercicio0Name = getResources().getString(R.string.man_m7_1);

        ejercicioName = getResources().getString(R.string.man_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_7);
        // The GIF is read from the app's assets by this file name, not from resources.
        ejercicioGif = "man_m7_7.gif";
        ejercicioVideo = "bvKir2bya_U";

        TextView txtTitulo = (TextView)findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and passes the bytes to the GIF view; if the asset
        // cannot be opened, the view stays empty and the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) { }

        ImageView imageView = (ImageView)findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        final int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageView.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_04);

        // Captured as effectively final locals so the anonymous click listener below can use them.
        String title = ejercicioName;
        String description = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen stops the GIF and pauses the countdown; it resumes
                // only through the continue button or the onStop/onStart resume path.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the nested
        // checks return, and otherwise the banner ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Get the main settings file
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration
        duration =  Integer.parseInt("10");

        // Get the progressbar and textview
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // Initialize text-to-speech
        ttsManager = new TTSManager();
        // Spoken prompts on this screen all go through this one manager.
        ttsManager.init(this);

        // Start the timer
        long millisInFuture = duration * 1000; // multiplied by 1000 because countdown uses milliseconds
        // A tick every 100 ms keeps the bar smooth, while the seconds text changes only once per
        // second.
        long interval = 100;

        // Get info of exercise
        ImageView help = (ImageView)findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Stops the GIF and pauses the countdown before constructing the info dialog.
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_2.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, interval) {
            public void onTick(long millisUntilFinished) {
                // Pausing never touches the timer directly; the next tick sees the flag and
                // cancels, so a pause can take up to one 100 ms interval to apply.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows "9" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the remaining time as a percentage: with duration 10 the divisor is
                    // 100, so 10000 ms gives 100 and 5000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Stored on every tick so that continue can restart from the exact remaining
                    // time.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // The whistle and the spoken name each play only when their settings are on, and both
            // settings default to true when unset.
            public void onFinish() {
                // Whistle
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Pronc
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio1 = ejercicioName;
                    ttsManager.initQueue(ejercicio1);
                }
                // Clears the bar before leaving, since the last tick may have left it slightly
                // above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so going back from MainActivity2 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // New Dialog Cerrar Rutina
        ImageView imageView3 = findViewById(R.id.buttonClose);
        // The close icon shows the same confirm dialog as the back key and pauses the countdown
        // while it is open.
        imageView3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pause_2.DialogCerrarRutina dialogCerrarRutina = new Pause_2.DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The share sheet pauses the countdown; it resumes only through continue or the
                // onStop/onStart path.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String content = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, content);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Resumes from timeRemaining; onStart also triggers this button through performClick, so
        // the spoken resume prompt plays in that case too.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pronc
                if(sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 6400 ms, a new 6400 ms timer starts, and its first tick shows
                // "6" with the bar at 64.
                final long millisInFuture = timeRemaining;
                // Cancels any earlier timer first so two timers never tick against the same view.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, except that it starts from the
                // remaining time rather than the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, interval) {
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
                        // Pronc
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String exer1 = ejercicioName;
                            ttsManager.initQueue(exer1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Pause only sets the flag; timeRemaining keeps the last tick for continue.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pronc
                if(sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        // Setting both flags stops the timer on its next tick and stops onStop from scheduling a
        // resume after the navigation.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Pronc
                if(sharedPref.getBoolean("voz", true)) {
                    String exer0 = ejercicio0Name;
                    ttsManager.initQueue(exer0);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike finishAffinity at the end of the
                // countdown.
                finish();
            }
        });

        // Skips the rest and goes straight to MainActivity2, announcing the upcoming exercise when
        // voice is on.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Pronc
                if(sharedPref.getBoolean("voz", true)) {
                    String exer2 = ejercicioName;
                    ttsManager.initQueue(exer2);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Admob Interstitial Fullscreen
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requesting a new ad after each close means a later show has a fresh ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a repeated onStart cannot resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and
            // restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running; a screen that the user paused or left keeps its
        // state, and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a tick, because ticks may not be
            // handled while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // New Dialog Cerrar Rutina
    @Override
    public void onBackPressed() {
        // The back key never closes the screen directly; it opens the confirm dialog and pauses
        // the countdown.
        Pause_2.DialogCerrarRutina dialogCerrarRutina = new Pause_2.DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * The constructor builds and shows the dialog at once, so creating an instance is all a caller
     * needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by touch outside or by back only closes the dialog, and the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the rounded shape of the layout show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continueButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close and continue buttons only dismiss the dialog; neither restarts the
                    // timer.
                    dialog.dismiss();

                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's main activity before this screen finishes.
                    Intent intent = new Intent(getApplicationContext() ,Clase13ActivityEntreno4.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change that outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as cancelled so that onStop after finish does not
                    // schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    // All Setup Ads
    private void requestNewInterstitial() {
        // Each load builds a new request registered with the fixed test device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is empty, so the banner's load and close events have no effect here.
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
        // The banner field is assigned in onCreate, and these null checks guard the lifecycle
        // calls in case it was never found.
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
    /**
     * Destroying the banner frees its ad resources along with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
