/*
 * Runs one timed exercise screen within a workout sequence. It shows the exercise title, image and
 * looping GIF, then counts down from 35 seconds with a text counter and progress bar. Play, pause,
 * close, info, share and arrow controls all steer the countdown through the shared flags isPaused
 * and isCanceled, which the timer checks on each tick. When the countdown ends, or an arrow is
 * tapped, the screen can speak or whistle, opens the next or previous pause screen and finishes.
 * Subscription flags stored in a private preferences file decide whether the banner is loaded and
 * whether the exit dialog shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Stays null until near the end of onCreate, so any listener that calls initQueue relies on
     * being clicked only after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Both flags are polled by the running CountDownTimer on every 100 ms tick; setting either one
     * makes the timer cancel itself at its next tick rather than immediately.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a live tick, used as the start value when the continue button
     * builds a fresh timer, so a resumed countdown picks up where the last tick left it.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart knows to resume it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is multiplied by 1000 for the timer and by 10 as the divisor
     * for the progress value.
     */
    private int duration;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * Exercise data filled once in onCreate and then read by the info screen, the title and the
     * spoken announcements.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) switches, both treated as
     * on when absent; distinct from the PREF_FILE store used for subscriptions.
     */
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Opens the private (mode 0) subscription store named by PREF_FILE; reads default to false, so
     * a missing flag counts as not subscribed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so a value saved here is visible to the next
     * getSubscribeItemValueFromPref call.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //DATA---------------------------

        String EjercicioName = getResources().getString(R.string.man_m9_1);
        ejercicioName = EjercicioName;

        String EjercicioDesc = getResources().getString(R.string.Desc_man_m9_1);
        ejercicioDesc = EjercicioDesc;

        String EjercicioGif = "man_m9_1.gif";
        ejercicioGif = EjercicioGif;

        String EjercicioVideo = "RhfZDHOKgzE";
        ejercicioVideo = EjercicioVideo;

        // Spoken after the "pausa" string when the right arrow is tapped or the countdown
        // finishes.
        String EjercicioNext = getResources().getString(R.string.man_m9_1);
        ejercicioNext = EjercicioNext;

        //SEt Content---------------------------

        ImageView image = (ImageView) findViewById(R.id.image);
        int drawable = R.drawable.clases_b_06;
        image.setImageResource(drawable);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is dropped and the view stays without
        // animation; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ioe) {
        }

        //INFO--------------------------------

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer3);
        int ejer1 = R.drawable.ic_tool_8;
        ejer.setImageResource(ejer1);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and raises isPaused, so the timer halts at its
        // next tick; because isPaused is already true, onStop will not arm resumeOnStart, and the
        // user must press continue after returning.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //TIMES---------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 35, giving a 35 000 ms countdown for the timer created further down.
        String text = ("35");
        duration = Integer.parseInt(text);

        //DIALOG---------------------------------

        ImageView clases = (ImageView) findViewById(R.id.buttonInfoClases);
        // The dialog object is constructed only for its side effect; pausing here works just as
        // the pause button does.
        clases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases8(MainActivity3.this);
            }
        });

        //ADS-----------------------------------

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: true hides the banner whatever the other
        // flags hold, false loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //CONTADOR-----------------------------------

                    final ImageView continuar =(ImageView) findViewById(R.id.continuar);
                    // Resumes after a pause by cancelling any old timer and starting a new one
                    // from timeRemaining, clearing both flags first so the new timer's ticks are
                    // not cancelled straight away.
                    continuar.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            gifImageView.startAnimation();
                            isPaused = false;
                            isCanceled =  false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (isPaused || isCanceled) {
                                        //cancel timer
                                        cancel();
                                    } else {
                                        //update timer
                                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                                        // Scales remaining time to a 0–100 value: for duration 35
                                        // the divisor is 350, so 17 500 ms left gives 50 and the
                                        // full 35 000 ms gives 100.
                                        int status = (int) (millisUntilFinished / (duration*10));
                                        progressBar.setProgress(status);
                                        timeRemaining = millisUntilFinished;
                                    }
                                }
                                @Override
                                public void onFinish() {
                                    onCountdownFinish();
                                }
                            }.start();
                            if (sharedPref.getBoolean("voz", true) == true) {
                                final String continua = getResources().getString(R.string.sn_weiter);
                                ttsManager.initQueue(continua);
                            }
                        }
                    });

        //PAUSA--------------------------------------

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag and stops the GIF; the timer stops itself at its next tick, so
        // timeRemaining keeps the last value shown.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });

        //LEFT RIGTH-----------------------------------

        final ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the timer and keeps onStop from arming an automatic resume,
        // since this screen finishes and moves to Pause_3 without animation.
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled =  true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String pausa = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        // Same teardown as the left arrow, but it announces the next exercise and opens Pause_4,
        // which is also the screen used when the countdown runs out.
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled =  true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        //CLOSE-----------------------------------

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the countdown while the exit dialog is open; choosing continue in the dialog only
        // dismisses it, so the user still has to press the play button.
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE-----------------------------------

        final ImageView share= (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                android.content.Intent sharingIntent =new android.content.Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String shareBodyText =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);

                startActivity(android.content.Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //CONTADOR TIME-----------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar half a circle makes it fill and empty from the opposite side while the
        // progress value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, so tick and finish callbacks that speak always
        // find a ready manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, started as soon as the screen is built; it follows the same tick rules
        // as the timer that the continue button creates.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused|| isCanceled) {
                    //cancel timer
                    cancel();
                } else {
                    //update timer
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int status = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(status);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Ads-----------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loading a new ad whenever one is closed means a later show() call has a fresh ad, not
        // the one already used.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a running countdown and remembers that it should resume; a countdown that
        // was already paused or cancelled stays as it is after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Zeroes the bar, plays the whistle and the spoken cue when their settings allow, then
     * replaces this screen with Pause_4 without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext()); //play whistle
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            final String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(pausa);
        }
        startActivity(new Intent(this, Pause_4.class));
        overridePendingTransition(0, 0); //0 for no animation
        finish();
    }

    //DIALOG CERRAR------------------------------------------------------------------------------

    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless, transparent dialog; the close icon and the continue
         * button both just dismiss it, while the exit button ends the workout.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//Window.FEATURE_NO_TITLE
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the workout list screen, shows the interstitial unless the monthly flag is
            // set, and sets isCanceled so that onStop does not arm a resume before the activity
            // finishes.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled =  true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //ADS--------------------------------------------

    private void setUpBottomBanner() {

        // The same request form is used for the banner and the interstitial, including the
        // DEVICE_ID test-device entry.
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
     * Forwards the activity lifecycle to the banner; the null checks cover a call made before
     * onCreate has assigned mBottomBanner.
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

    /**
     * Called once from onCreate and again after each interstitial closes, so an ad load is always
     * requested ahead of the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
