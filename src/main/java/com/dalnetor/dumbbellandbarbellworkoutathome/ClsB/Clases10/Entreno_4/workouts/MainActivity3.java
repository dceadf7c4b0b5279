/*
 * Runs one timed exercise of a workout: it shows the exercise title, a GIF read from assets and a
 * 35-second countdown with a progress bar, and can speak cues through TTSManager. The countdown is
 * driven by CountDownTimer callbacks that read the shared isPaused and isCanceled flags. Any
 * control that interrupts the exercise sets isPaused, so the next tick cancels the timer, and the
 * continue button builds a new timer from timeRemaining. When time runs out, or an arrow is
 * pressed, it opens a pause screen and finishes itself, while subscription flags in a private
 * preferences file decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it also sets the progress divisor, so each tick maps onto a 0 to
     * 100 scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private InterstitialAd mInterstitialAd;
    /**
     * Every tick reads both flags, and either one set makes the timer cancel itself. isPaused is
     * set by any control that interrupts the exercise, isCanceled only when leaving the screen,
     * and the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Actual Phone
    /**
     * Private preferences file holding the subscription booleans, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; // Preferences db
    private AdView mBottomBanner; // Bottom Banner AdMob
    private GifImageView gifImageView; // Gif
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuing restarts from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continue is pressed and canceled by onStop while running.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any ID never saved, so a missing record counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeID) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeID, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously before returning.
        editor.putBoolean(subscribeID, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Setup de la rutina
            ejercicioName = getResources().getString(R.string.man_m3_1);
            ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
            // Asset name read as raw bytes below; the video ID is only handed on to the detail
            // screen.
            ejercicioGif = "man_m3_1.gif";
            ejercicioVideo = "HApp2x3oACg";
            ejercicioNext = getResources().getString(R.string.man_m3_1);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable asset leaves the GIF view empty, and the rest of the screen
        // still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing
        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving makes the timer cancel on its next tick, and because
                // isPaused is already true, onStop will not arrange an automatic resume, so the
                // user presses continue on return.
                isPaused = true;
                Intent info = new Intent(MainActivity3.this, DetailActCls.class);
                info.putExtra("titulo", title);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });

        // Default preferences hold the sound settings, "voz" for spoken cues and "pito" for the
        // whistle, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerValue = "35";
        duration = Integer.parseInt(timerValue);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(MainActivity3.this);
            }
        });

        // -----------------------------------------------------------------------------------
        // Integração AdMob Banner de publicidade
        // -----------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when true the banner is hidden, since the nested
        // checks set the same state, and otherwise an ad is requested.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built from the saved remaining time, and any previous one is
                // canceled first so only one timer updates the display.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives progress 100
                            // and 17500 ms gives 50, and the bar drains toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The first tick after a pause or cancel stops the timer, leaving
                            // timeRemaining at the last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The resume cue is queued only when the "voz" setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String reanudar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reanudar);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // The timer keeps running until its next tick sees this flag and cancels.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer stops before the activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String r1 = getResources().getString(R.string.pausa);
                    String r2 = ejercicioName;
                    String pausa = r1 + r2;
                    ttsManager.initQueue(pausa);
                }
                // Going back opens Pause_3 and announces the current exercise; going forward, like
                // the end of the countdown, opens Pause_4 and announces ejercicioNext.
                Intent left = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(left);
                // Zero animation IDs switch screens with no transition.
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

       ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String r1 = getResources().getString(R.string.pausa);
                    String r2 = ejercicioNext;
                    String pausa = r1 + r2;
                    ttsManager.initQueue(pausa);
                }
                Intent right = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(right);
                MainActivity3.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and pausing stops the countdown
                // while it is open.
                new MainActivity3.DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        int dp = 180; // Rotation in degrees
        // Rotated 180 degrees, so the bar fills from the side opposite its default.
        progressBar.setRotation(dp);
        textView = (TextView) findViewById(R.id.timer);
        // Proncipio TextToSpeach
        ttsManager = new TTSManager();
        // Created before the first timer starts, since the click handlers and onCountdownFinish
        // queue speech through it.
        ttsManager.init(this);
        // Obtain the duration in milliseconds
        long durationInMillis = (long) duration * 1000;
        // Start the countdown timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // AdMob AdMob Interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit ID comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {



            public void onAdClosed() {
                // Loads a replacement after each close so another ad can be ready for the next
                // exit.
                requestNewInterstitial();
            }

        });
        // First load; the ad is shown only from the exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The simulated press on continue restarts from timeRemaining and speaks the resume cue if
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here, so a timer the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: the activity stays open until the user confirms exit
        // in the dialog.
        new MainActivity3.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Whistle and spoken cue depend on "pito" and "voz"; then the screen hands over to Pause_4,
     * the same target as the forward arrow, and closes itself.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String r1 = getResources().getString(R.string.pausa);
            String r2 = ejercicioNext;
            String pausa = r1 + r2;
            ttsManager.initQueue(pausa);
        }
        Intent EjercicioActivity = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(EjercicioActivity);
        MainActivity3.this.overridePendingTransition(0, 0);
        finish();
    }

    // -----------------------------------------------------------------------------------
    // Integração AdMob Banner de publicidade
    // -----------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // Registering the test device makes the ads library serve test ads on that device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

            public void onAdLoaded() {
            }

            public void onAdClosed() {

            }
        });
    }

    // -----------------------------------------------------------------------------------
    // Integração AdMob propaganda Banner
    // -----------------------------------------------------------------------------------

    // AdMob Banner

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed together with the activity.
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

    // AdMob Interstitial

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself is
     * not kept.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog myDialog = new Dialog(context);
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, and in every such case the countdown stays paused until continue is pressed
            // on the main screen.
            myDialog.setCancelable(true);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            myDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) myDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) myDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) myDialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout screen, and the interstitial is shown only when the
                    // monthly flag is false.
                    Intent rutina = new Intent(getApplicationContext(), Clase10ActivityEntreno4.class);
                    startActivity(rutina);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set before finishing so any tick that still arrives cancels the timer
                    // instead of updating views.
                    isCanceled = true;
                    myDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
            myDialog.show();
        }

    }

}
