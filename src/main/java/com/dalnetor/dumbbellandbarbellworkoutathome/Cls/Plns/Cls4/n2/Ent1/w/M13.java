/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF from
 * assets and a 40-second countdown. When the count ends or the right arrow is pressed it moves on
 * to the next step activity, and the left arrow goes back to the previous one. The countdown state
 * is shared: every tick reads isPaused and isCanceled and cancels the timer once either is set,
 * and timeRemaining keeps the last tick's value so the continue button can build a fresh timer
 * from it. Stopping the activity pauses a running count, and starting it again resumes it. Spoken
 * cues, the whistle and the ads depend on two preference stores: default preferences for sound
 * settings and a named file for subscription flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single step. Every control that leaves or interrupts the step first sets isPaused
 * or isCanceled, so the running timer stops at its next tick.
 */
public class M13 extends AppCompatActivity {

    /**
     * Named preference file holding the subscription flags read by getSubscribeItemValueFromPref.
     * It is separate from the default preferences kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every banner and interstitial request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds, set to 40 in onCreate. It is also the base of the progress
     * divisor in onTick.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and cleared only by the continue button. The next
     * tick sees it and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, so no later tick updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; the continue button restarts the count from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running count, so onStart resumes that count exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data filled in onCreate. ejercicioNext is the name spoken when moving on to the
     * following step.
     */
    String ejercicioName = null;
    String ejercicioDesc = null;
    String ejercicioGif = null;
    String ejercicioVideo = null;
    String ejercicioNext = null;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously, and its boolean result is dropped.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the info dialog after freezing the GIF and pausing the count. The count
                // resumes only through the continue button.
                new DialogInfoClases4Nivel2Entreno1(M13.this);
            }
        });

        // Fixed data for this step. The GIF name must match a file in assets, because it is opened
        // below and passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif  = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);
        String textTitulo = ejercicioName;

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(textTitulo);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array because the view takes bytes. If reading fails,
        // the exception is swallowed and the view shows no animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] ba = IOUtils.toByteArray(is);
            gifImageView.setBytes(ba);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Copies the values into locals so the click listener can capture them, since anonymous
        // classes may only use effectively final locals.
        String title1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;
        ImageView herramienta13 = (ImageView) findViewById(R.id.ejer13);
        herramienta13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise texts, GIF name and video id as
                // extras, after pausing the count.
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);

                startActivity(intent);
            }
        });

        //Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown time in seconds (40 seconds)
        duration = Integer.parseInt("40");

        // Ad bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Hides the banner when the monthly flag is stored as true. When that flag is false the
        // banner is loaded, whatever the other two flags hold.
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

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Any earlier timer is cancelled so that two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Builds a new timer from timeRemaining; the tick body matches the one started at
                // the end of onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, so 23456 ms left displays 23.
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays unless voz is stored as false, because the setting defaults
                // to on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Pause button click listener
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag. The timer itself stops on its next tick, and timeRemaining
        // keeps the value from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        // Left button click listener
        final ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Goes back to P13. The flags stop the timer, the cue names this exercise, and finish
        // keeps this step off the back stack. overridePendingTransition(0, 0) turns off the switch
        // animation.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    String speak = text+ejercicio;
                    ttsManager.initQueue(speak);
                }

                Intent myIntent = new Intent(M13.this, P13.class);
                startActivity(myIntent);

                //remove animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right button click listener
        final ImageView derecha = (ImageView) findViewById(R.id.right);
        // Skips ahead to P14, the same screen onCountdownFinish opens, but without the whistle.
        // The cue names the next exercise.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    String speak = text+ejercicio;
                    ttsManager.initQueue(speak);
                }

                Intent myIntent = new Intent(M13.this, P14.class);
                startActivity(myIntent);

                //remove animation
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button click listener
        final ImageView closebtn = (ImageView) findViewById(R.id.buttonClose);
        // Asks whether to leave the routine. The count stays paused even if the dialog is
        // dismissed, until continue is pressed on this screen.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button click listener
        final ImageView sharebtn = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then shares a fixed store link as plain text through the system chooser.
        sharebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Progress bar element
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the falling progress drains from the opposite
        // side.
        progressBar.setRotation(180);

        // Text Timer view
        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        // ttsManager is created here, after the listeners that use it. This works because clicks
        // are only delivered after onCreate returns.
        ttsManager.init(this);

        // Initiate counter
        final long millisInFuture = duration * 1000;
        // Starts the first count from 40 * 1000 = 40000 ms. Until the first active tick,
        // timeRemaining stays 0.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // Progress is the remaining time as a percentage. duration * 10 gives 400 ms
                    // per point, so 40000 ms yields 100 and 10000 ms yields 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                } else {
                    cancel();
                }
            }

            // Reached only when the count runs out without being cancelled, and it hands off to
            // the next step.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Ad interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources. Loading starts at once so an ad can be ready when the
        // exit dialog shows it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed another one is requested, so a later show has an ad
        // loading.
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
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        // Resumes a count interrupted by onStop by clicking continue, which rebuilds the timer
        // from timeRemaining. The flag is cleared first so the resume happens once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and marked for resume. A count the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. Like the close button, it opens the exit dialog and pauses
        // the count.
        new DialogCerrarRutina(M13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Ends the step: it zeroes the bar, plays the whistle unless pito is stored as false, speaks
     * the next exercise name, then replaces this activity with P14 without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0); // Reset progress bar
        // Play sound step notification
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            String speak = text+ejercicio;
            ttsManager.initQueue(speak);
        }

        Intent myIntent = new Intent(M13.this, P14.class);
        startActivity(myIntent);

        //remove animation
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Adds the test device id to the request; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    // Resume bottom ad
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner view; the same pattern is used in onPause and
        // onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause bottom ad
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

    // Load interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed. Callers only create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or tapping outside dismisses it the same way the close and
            // continue buttons do, leaving the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity. After that, the level screen C4N2E1 is started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E1.class));

                    // As with the banner, the stored monthly flag alone decides: the interstitial
                    // is shown only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the count as canceled, so any pending tick cancels the timer instead
                    // of updating the views.
                    isCanceled = true;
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

}
