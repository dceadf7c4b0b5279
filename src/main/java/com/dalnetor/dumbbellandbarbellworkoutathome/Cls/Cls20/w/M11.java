/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a GIF from
 * assets, counts down 40 seconds on a text view and a progress bar, and on finish plays a whistle,
 * speaks the next exercise and opens P12. Pause, continue, previous, next, close and back all work
 * through the shared isPaused and isCanceled flags: a running timer checks them on each tick and
 * cancels itself, and continue starts a new timer from timeRemaining. Subscription flags kept in
 * the PREF_FILE preferences decide whether the bottom banner loads and whether an interstitial
 * shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; set once in onCreate and used both for the starting
     * milliseconds and for scaling the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the workout; a running timer reads it on its next tick
     * and cancels itself, and onStop reads it to tell whether a countdown was still running.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next, exit); it also stops ticking timers, and
     * only continue clears it again.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick; continue starts its new timer from this value, so it
     * must be updated on every tick the timer runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes exactly those
     * cases and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preferences file holding the subscription flags, separate from the default preferences that
     * hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * Uses commit, so the flag is written to disk before this call returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    /**
     * Builds the screen, wires every control to the shared pause flags, and starts the first
     * countdown and ad loading; the progress bar, timer text and TTS manager are assigned near the
     * end, before any click or tick can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and restart
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Title, description, GIF asset name, video id and next exercise name are fixed for this
        // screen; the next name is the one spoken when moving forward.
        ejercicioName = (getResources().getString(R.string.z43));
        ejercicioDesc = (getResources().getString(R.string.Desc_z43));
        ejercicioGif = ("z43.gif");
        ejercicioVideo = ("4h8Kr1iYGqs");
        ejercicioNext = (getResources().getString(R.string.z44));

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_20);

        TextView name = findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory, because GifImageView plays from a byte array.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final local copies that the info click listener places into the intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imag11 = findViewById(R.id.ejer11);
        imag11.setImageResource(R.drawable.ic_tool_8);

        // Opens the detail screen with this exercise's data; setting isPaused first stops the
        // countdown on its next tick, so time does not run while the detail screen is open.
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is parsed from a fixed string, giving 40 seconds.
        String durationString = "40";
        duration = Integer.parseInt(durationString);

        ImageView imag10 = findViewById(R.id.buttonInfoClases);
        imag10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases20NoEquip(M11.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the other
        // two flags are read only in that branch and lead to the same hidden state; when it is
        // false the banner is loaded.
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

        // Continue clears both flags and starts a fresh timer from timeRemaining, cancelling any
        // earlier timer so that only one timer ever updates the views.
        ImageView imag1 = findViewById(R.id.continuar);
        imag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset isCanceled to false when continuing
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Stop this timer once it has been paused or canceled
                        if (isPaused || isCanceled)
                        {
                            // The pause button works through these flags. A timer stops on its next
                            // tick, up to 100 ms after the flag is set.
                            cancel();
                        }
                        else {

                            // Update the text and the circle progress bar based on the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining time to a value that drops from 100 to 0 over
                            // the full duration; with 40 s, 40000 / 400 = 100 at the start and
                            // 30000 / 400 = 75 ten seconds later.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;

                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // Speech plays only when the "voz" setting is on, which it is by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Pause only sets the flag; the running timer stops on its next tick and keeps
        // timeRemaining as of its last tick, ready for continue.
        ImageView imag2 = findViewById(R.id.pausa);
        imag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);

                }
                isPaused = true;
            }
        });

        // Previous exercise: both flags stop the running timer before P11 opens, so its onFinish
        // never opens P12 behind the new screen.
        ImageView imag3 = findViewById(R.id.left);
        imag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    ttsManager.initQueue(pause + text);

                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                // Zero animations make the change to the other exercise screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next exercise: same flag handling as previous, but it speaks the next exercise name and
        // opens P12, the same target as a finished countdown.
        ImageView imag4 = findViewById(R.id.right);
        imag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);

                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close shows the exit dialog and pauses the countdown; dismissing the dialog leaves the
        // screen paused until continue is pressed.
        ImageView imag5 = findViewById(R.id.buttonClose);
        imag5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Sharing pauses the countdown and sends a fixed plain-text message through the system
        // chooser.
        ImageView imag6 = findViewById(R.id.buttonShare);
        imag6.setOnClickListener(new View.OnClickListener() {
            @Override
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

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar, so it drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms; ticks every 100 ms keep the text and bar smooth.
        long durationInMillis = duration * 1000;

        // The first countdown starts as soon as the screen is created; its tick and finish logic
        // match the timer built by continue.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Stop this timer once it has been paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Update the text and the circle progress bar based on the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;

                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial is only shown from the exit dialog, and only to users without the
        // monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {

        }
        // Loads a new ad after each one is closed, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF whenever the screen becomes visible, and resumes a countdown that onStop
     * interrupted by simulating a click on continue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Pauses a countdown that is still running when the screen is hidden, and remembers to resume
     * it; a countdown the user had already paused or left stays as it is.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: super is not called, so the exit dialog decides, and the
     * countdown is paused meanwhile.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called when a timer runs to zero without being paused or canceled; it moves on to P12, the
     * same target as the next button.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays only when the "pito" setting is on, which it is by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(pause + text);

        }
        // finish removes this screen, so back from P12 does not return to a finished countdown.
        Intent intent = new Intent(this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor; callers create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside closes the dialog, like the close and
            // continue buttons, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button btSalir = dialog.findViewById(R.id.buttonSalir);

            Button btContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit opens the class list screen, may show the interstitial, then sets isCanceled
            // and finishes so that no timer can later start P12.
            btSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));

                    // As with the banner, only the monthly flag decides: the interstitial shows
                    // only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown resumes only through the continue
            // button on the screen.
            btContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device; called only for
     * users without the monthly flag.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }

    /**
     * The banner is paused, resumed and destroyed along with the activity; the null checks guard
     * the calls in case the banner view was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {  // avoids a null object reference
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
     * Builds a request with the same test device id and starts loading; it is called once in
     * onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
