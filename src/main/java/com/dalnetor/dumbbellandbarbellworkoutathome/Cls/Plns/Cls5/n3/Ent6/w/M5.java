/*
 * Runs one timed exercise screen of a workout sequence: it plays an animated GIF from assets,
 * counts a fixed number of seconds down on a text label and a progress bar, and then moves to the
 * next screen. Pause, continue, info, share and close all act through two shared flags, isPaused
 * and isCanceled, which the countdown's tick callback checks before cancelling itself. Continuing
 * builds a new timer from timeRemaining, the last value a tick stored. Voice prompts and a whistle
 * depend on switches in the default preferences, while ads are displayed only when the monthly
 * subscription flag in a private preference file is false. The left and right arrows and the end
 * of the countdown each start P5 or P6 and then finish this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single exercise step; its countdown state lives in the fields below and is changed by the click
 * listeners and lifecycle methods.
 */
public class M5 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set to 45 in onCreate; it gives the initial timer length and the
     * divisor that turns milliseconds into a 0 to 100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * When true, the next timer tick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise (arrows or exit dialog) so that any timer still running stops
     * at its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and is the length of
     * the timer that continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it only in that case.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; subscription flags live in this file, separate from the
     * default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() { // Get the App preference
        return getApplicationContext().getSharedPreferences(
                PREF_FILE,
                0);
    }

    /**
     * Per-exercise strings filled in onCreate; ejercicioNext is the name announced when moving on
     * to P6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Pref object for edit PREF_FILE
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(
                PREF_FILE,
                0);
        return pref.edit();
    }


    // Get the value from SharePref
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as unsubscribed.
        return pref.getBoolean(key, false);
    }

    // Save the value to SharePref
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and its running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases); // Info
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is only flagged to pause here; closing the dialog does not restart it,
                // the user has to tap continuar.
                new DialogInfoClases5Nivel3Entreno6(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z11);

        // Header image
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);


        // Set title
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Play Gif
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try
        {
            // The GIF is read fully into memory from assets; if it cannot be opened, the
            // IOException is swallowed and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {

        }

        // Final copies so the info listener below can capture the exercise data for the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M5.this,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });





        // Default preferences hold the user's settings ("voz", "pito"), as distinct from PREF_FILE
        // used for subscriptions.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 45, so the countdown below lasts 45 000 ms.
        duration = Integer.parseInt("45");

        //*****************/
        // ADMOB
        //*****************/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is true the banner is hidden and the nested checks
        // just hide it again, otherwise the banner ad is loaded.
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








        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer first so that two timers never tick against the same
                // fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining; for example after a pause at 30 000 ms the new timer
                // counts from 30 s, not from the full 45 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                                // duration * 10 is 450, so 45 000 ms gives 100, 22 500 ms gives 50
                                // and anything under 450 ms gives 0, matching a 0 to 100 bar.
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;

                        } else {
                            // A pause or cancel takes effect here, on the next tick, so
                            // timeRemaining keeps the last value shown.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Se ejecuta cuando el temporizador finaliza
                        onCountdownFinish();
                    }

                }.start();
                // Voice prompts are on unless the "voz" setting was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer keeps running until its next tick sees this flag and cancels itself.
                isPaused = true;
            }
        });

        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick and never reaches
                // onFinish after this activity is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String l = ejercicioName;
                    ttsManager.initQueue(text+l);
                }
                // Goes back to P5; the right arrow and a finished countdown go to P6 instead.
                Intent intent = new Intent(M5.this, P5.class);

                startActivity(intent);
                // Zero resources turn off the transition animation between steps.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String l = ejercicioNext;
                    ttsManager.initQueue(text+l);
                }
                Intent intent = new Intent(M5.this, P6.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shows the exit confirmation and pauses; choosing continue in it only dismisses
                // the dialog, leaving the timer paused.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });








        // Time progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any listener can fire, since clicks run only after onCreate returns and
        // all the listeners call ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45 000 ms; the tick logic below is the same as continuar's.
        final long timeInMilliseconds = duration * 1000;
        // Inicializar el CountDownTimer
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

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
                onCountdownFinish();
            }

        }.start();


        // Create the interstitial and set the adUnitId
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial as soon as one is closed, so the next exit has one
                // ready.
                requestNewInterstitial();
            }
        });
        // First load at startup, so an ad can be ready when the user exits.
        requestNewInterstitial();
        // END setup interstitial ad
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the timer restarts from timeRemaining and the
            // continue prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; if the user had paused, it stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving right away.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called from onFinish of either timer; it always starts P6 and closes this screen, the same
     * as the right arrow.
     */
    private void onCountdownFinish() {
        // Lógica a ejecutar cuando el temporizador finaliza
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" setting was saved as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String l = ejercicioNext;
            ttsManager.initQueue(text+l);
        }

        Intent intent = new Intent(M5.this, P6.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * The banner listener overrides both callbacks with empty bodies, so loading or closing the
     * banner changes nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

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
        super.onResume();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }


    /**
     * Each load builds a new request registered with the DEVICE_ID test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation built on a plain Dialog; constructing it shows it at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or back dismisses it just like the close icon, without leaving the
            // exercise.
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the custom layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);// custom dialog
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The next screen is started before the interstitial, and finish follows after
                    // both.
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));
                    // Only the monthly flag matters; when it is true every nested branch is empty
                    // and no interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // monthly/biyearly/yearly subscription purchased, no pub.
                            } else {
                            }
                        } else {
                        }
                    } else {

                        // Ejecuto intersicial
                        mInterstitialAd.show();


                    }
                    // Stops the timer at its next tick so onFinish cannot start P6 after the user
                    // has left.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });


            // Only dismisses; the timer stays paused until continuar is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
