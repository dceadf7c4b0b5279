/*
 * Runs one timed exercise step of a workout. It shows the exercise name, a GIF read from assets,
 * and a countdown that starts as soon as the screen is created, with spoken cues and a whistle
 * controlled by user settings. A timer ticking every 100 ms updates the seconds label and progress
 * bar and stores the remaining time. The shared isPaused and isCanceled flags, set by the pause,
 * info, share, close and skip handlers, make that timer cancel itself on its next tick. The play
 * button rebuilds the timer from the stored time, and onStop/onStart use resumeOnStart to stop and
 * later resume a running countdown. When the countdown ends or the user skips, the screen opens a
 * pause screen and finishes; ads load only when none of three subscription flags is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences sharedPref;
    /**
     * Exercise text and asset names, filled in onCreate and passed as extras to the detail screen;
     * the GIF name is an asset path, not a resource id.
     */
    String ejercicioDesc;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken after the pause cue when the countdown ends or the user skips forward.
     */
    String ejercicioNext;


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Countdown length in seconds; it also serves as the progress divisor, so changing it keeps
     * the bar scaled from 100 down to 0.
     */
    private int duration;

    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;


    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise and cleared only by the play handler; both
     * timers read it on each tick, and onStop reads it too.
     */
    private boolean isPaused = false;

    /**
     * Set when the screen is being left for good, so neither the timer nor onStop tries to
     * continue the countdown.
     */
    private boolean isCanceled = false;

    /**
     * Last millisUntilFinished seen by a tick; the play handler restarts from this value, and it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private preferences file, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a user with no saved subscription is treated
     * as a non-subscriber and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is locked to portrait, so rotation never recreates the activity and resets
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = this.getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";


        ejercicioNext = this.getResources().getString(R.string.barra_m1_4);

        ImageView imageview = (ImageView) findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_b_01);

        TextView ejerNombre = findViewById(R.id.titulo);
        ejerNombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory and the view animates from that byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Without the asset the GIF view simply stays empty
        }

        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;



        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);


        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false; on
                // return the countdown stays stopped until play is tapped.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) settings; every
        // read here defaults to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);





        // 35 seconds, which becomes 35000 ms when the first timer is built.
        duration = Integer.parseInt("35");

        final ImageView button_info = (ImageView) findViewById(R.id.buttonInfoClases);
        button_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity11.this);
            }
        });





        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; the banner loads
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        final ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local value shadows the field, so the new timer starts from the saved time;
                // for example, pausing at 20400 ms gives a fresh 20.4 s countdown.
                long timeRemaining = MainActivity11.this.timeRemaining;
                // The old timer is cancelled first so that two timers never update the same views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if ( isPaused || isCanceled ){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the bar falls toward 0.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity11.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is queued only when voice is enabled, which is the default.
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = MainActivity11.this.getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(ejercicio);
                }

            }
        });


        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = MainActivity11.this.getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(ejercicio);
                }

                // The running timer notices the flag on its next tick, within about 100 ms, and
                // cancels itself; timeRemaining keeps the value from the last tick.
                isPaused = true;

            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the timer and makes onStop skip arranging a resume,
                // since the screen finishes right after.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = MainActivity11.this.getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejercicio + ejerName);
                }

                // Skipping back opens Pause_11; the zero transition animations make the switch
                // instant, and finish removes this screen from the back stack.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicio = MainActivity11.this.getResources().getString(R.string.pausa);
                    String ejerName = ejercicioNext;
                    ttsManager.initQueue(ejercicio + ejerName);
                }

                // Skipping forward opens Pause_12, the same screen that follows a completed
                // countdown.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });


        final ImageView button_cerrar = (ImageView) findViewById(R.id.buttonClose);
        button_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog's exit button leaves the screen; its close and continue buttons
                // just dismiss it, so the countdown stays paused until play is tapped.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the system chooser to share a plain-text store link.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so a falling progress value drains it from the opposite
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The listeners above use ttsManager only on clicks, which happen after onCreate returns,
        // so it is set before they need it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 × 1000 = 35000 ms, ticking every 100 ms; this first run starts automatically, while
        // later runs come from the play handler.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer checks the flags every 100 ms and cancels itself once one is set.
                if ( isPaused || isCanceled ){
                    cancel();
                }else {
                    // Integer division truncates, so 34999 ms shows "34" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // The remaining time is stored on each tick so that play can resume from it
                    // after a pause.
                    MainActivity11.this.timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // The interstitial is created with the application context and loaded at once, so an ad
        // can be ready when the user exits through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the play handler, so it also rebuilds the timer from
            // timeRemaining and repeats the spoken start cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is interrupted only if it was actually running; setting isPaused makes the
        // remaining-time snapshot final and ensures the resume happens only once.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; the dialog decides
        // whether to leave.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);



        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when "pito" is enabled, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio = MainActivity11.this.getResources().getString(R.string.pausa);
            String ejerName = ejercicioNext;

            ttsManager.initQueue(ejercicio + ejerName);
        }

        // A completed countdown continues to Pause_12 without animation and removes this screen
        // from the back stack.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    // Metodo para anuncio pie de pagina
    private void setUpBottomBanner() {
        final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
        final AdRequest adRequest = new AdRequest.Builder()
                // Add a test device to show Test Ads
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do Nothing
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy calls follow the activity lifecycle so it does
        // not keep running while the screen is hidden.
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

    /**
     * Loads the interstitial once from onCreate and again after every close, each time with a new
     * request.
     */
    private void requestNewInterstitial() {
        final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Constructing an instance builds and shows the exit dialog; no reference is kept, and the
     * dialog lives until it is dismissed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside touch, with the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView button_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button button_salir_clases = (Button) dialog.findViewById(R.id.buttonSalir);
            Button button_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            button_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    dialog.dismiss();
                }
            });
            button_salir_clases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    // Opens the routine screen; the dialog is then dismissed and this screen
                    // finished.
                    Intent salir = new Intent(getApplicationContext(),Clase10ActivityEntreno12.class);
                    startActivity(salir);

                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        // Only users with none of the three subscription flags reach show.
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps the countdown from restarting while the screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            button_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
