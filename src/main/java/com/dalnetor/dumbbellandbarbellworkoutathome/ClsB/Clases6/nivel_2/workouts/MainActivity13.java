/*
 * Runs one timed exercise of a superset workout: a 35-second countdown with an animated GIF, a
 * progress bar and optional spoken cues, after which it moves to the Pause_14 screen. The buttons,
 * the timer ticks and the lifecycle callbacks share isPaused, isCanceled and timeRemaining. A
 * pause sets isPaused so the next tick cancels the timer, and the continue button starts a fresh
 * timer from timeRemaining. onStop and onStart use resumeOnStart to stop and resume a running
 * countdown while the screen is hidden. Ads appear only when the stored monthly subscription flag
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the "voz" and "pito"
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Set in onCreate: the display name, description, GIF asset file name, video id passed to the
     * detail screen, and the name spoken for the next exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in whole seconds; it is also the base of the progress math, so changing it
     * rescales the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop the timer directly; the timer cancels itself on its next tick
     * once it sees the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so ticks that arrive before finish() takes effect no
     * longer update the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.barra_m9_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_11);
        ejercicioGif = "barra_m9_11.gif";
        ejercicioVideo = "QIEisJxSt9g";

        ejercicioNext = getResources().getString(R.string.barra_m9_7);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_06);

        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory with Commons IO before it is handed to the view
        // and animated.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the gif stays empty if the asset can't be read
        }

        // These copies fix the values that the info listener sends as extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView = findViewById(R.id.ejer13);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens keeps onStop from setting resumeOnStart,
                // so the countdown waits for the continue button on return.
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing "35" gives a duration of 35 seconds.
        String time = "35";
        duration = Integer.parseInt(time);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden and no banner ad is requested;
        // otherwise setUpBottomBanner loads one.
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

        ImageView button1 = findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before being replaced, so it cannot keep ticking
                // alongside the new one.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Percent of the full length left: with duration 35 the divisor is 350, so
                        // 35000 ms gives 100 and 17500 ms gives 50. Integer division truncates, so
                        // 17499 ms shows 49 here and 17 in the text.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish () {
                    onCountdownFinish();
                }

            };
                countDownTimer.start();

                // voz defaults to true, so the cue is spoken unless the setting was turned off.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sound1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound1);
                }
            }
        });

        ImageView button2 = findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The timer keeps running until its next tick, at most about 100 ms later, sees
                // isPaused and cancels itself.
                gifImageView.stopAnimation();

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sound2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound2);
                }
                isPaused = true;
            }
        });

        ImageView button3 = findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags make the next tick cancel the running timer instead of updating the
                // views while Pause_13 opens.
                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String eger = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's name; the right arrow
                    // and the timer end speak the next exercise instead.
                    ttsManager.initQueue(siguiente + eger);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Passing zero for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button4 = findViewById(R.id.right);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same exit as the end of the countdown: the next exercise is spoken and Pause_14
                // replaces this screen.
                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String eger = ejercicioNext;
                    ttsManager.initQueue(siguiente + eger);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog. isPaused stops the timer at its
                // next tick, and dismissing the dialog leaves it paused until continue is pressed.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store listing text through the system share chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so as the progress value falls from 100 toward 0 the bar empties in
        // the reversed direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // initQueue is called from the listeners and from onCountdownFinish, which only run after
        // onCreate returns, so creating the manager here is early enough.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms, counted down in 100 ms ticks.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // This tick logic matches the timer built by the continue button; keep the two in
                // step when changing either.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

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

        // The interstitial is loaded ahead of time, and onAdClosed requests a replacement so that
        // a later show has a fresh ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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

    @Override
    protected void onStart() {
        super.onStart();

        // This restarts the animation and resumes a countdown that onStop paused. After the detail
        // screen isPaused stays as it was, so the countdown waits for the continue button.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // The continue listener also clears both flags and speaks the continue cue when voz is
            // on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and remembered; if it is already
        // paused or canceled, resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled explicitly because its own cancel only happens on a tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
            // Back opens the close dialog instead of leaving the screen, and it pauses the
            // countdown the same way the close button does.
            new DialogCerrarRutina(MainActivity13.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Close-routine confirmation. Each construction builds and shows a new Dialog, and the
     * instance is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {
            //creating dialog
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog, which, like the close and continue buttons, leaves the
            // countdown paused.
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
                public void onClick(View v) {
                    // Opens the level screen and, when the monthly flag is false, shows the
                    // interstitial over it.
                    Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The activity is then finished. This flag is what stops the countdown
                    // from moving on to Pause_14 behind the opened screen.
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

    /**
     * Runs when the timer reaches zero: it clears the bar, plays a whistle when "pito" is true
     * (the default), speaks the next exercise when voz is on, and replaces this screen with
     * Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        Boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String siguiente = getResources().getString(R.string.pausa);
            String eger = ejercicioNext;
            ttsManager.initQueue(siguiente + eger);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The banner callbacks are empty, so load results have no effect here.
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

        // The banner gets the activity's lifecycle calls even when it is hidden.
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
     * Called once from onCreate and again after each time the interstitial is closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
