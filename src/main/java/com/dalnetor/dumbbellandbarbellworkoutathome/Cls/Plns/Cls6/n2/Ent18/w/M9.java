/*
 * Runs a timed exercise screen: it shows the exercise title and looping GIF, counts down 35
 * seconds on a text label and a progress bar, and then replaces itself with the next step, P10.
 * The countdown state is shared by the timer callbacks, the pause and continue buttons and the
 * lifecycle methods. Pausing only sets flags and lets the timer cancel itself on its next tick;
 * resuming builds a new timer from the last remaining time recorded. Voice cues through TTSManager
 * and a whistle depend on the default preferences keys voz and pito. Subscription flags in a
 * separate private preferences file decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref, which hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Display text and asset names for the current exercise, filled in onCreate; ejercicioNext is
     * the name spoken when moving forward, both on the right arrow and when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Full-screen ad shown only from the exit dialog when the monthly subscription flag is not
     * set; the listener set in onCreate reloads it after every close.
     */
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Countdown length in whole seconds; it also scales the progress calculation, so a different
     * value still runs the bar from 100 down to 0.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * isPaused stops tick updates and makes the running timer cancel itself on its next tick;
     * isCanceled marks that the screen is being left, which also keeps onStop from arranging a
     * resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it by clicking
     * the continue button.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SubscribeItemID) {
        SharedPreferences pref = getPreferenceObject();
        // Returns false for any ID that was never stored.
        return pref.getBoolean(SubscribeItemID, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItemID, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SubscribeItemID, value);
        // commit writes synchronously, so the flag is saved before the method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the countdown cancels itself
        // at its next tick and stays stopped until the continue button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel2Entreno18 dialogInfo = new DialogInfoClases6Nivel2Entreno18(M9.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView bg = findViewById(R.id.image);
        bg.setImageResource(R.drawable.clases_06);

        TextView ejerName = findViewById(R.id.titulo);
        ejerName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes; if the asset
        // cannot be opened or read, the view is left without an animation and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous click listener below can only capture
        // effectively final locals; they become the titulo, desc, gif and video extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView n = findViewById(R.id.ejer9);
        n.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_ejer = (LinearLayout) findViewById(R.id.info);
        info_ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent newActivity = new Intent(M9.this, DetailActCls.class);
                newActivity.putExtra("titulo", title);
                newActivity.putExtra("desc", desc);
                newActivity.putExtra("gif", gif);
                newActivity.putExtra("video", video);
                startActivity(newActivity);
            }
        });

        // Default preferences hold the voz and pito switches; both count as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String s = "35";
        // Parses to 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(s);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks hide it again; when it is false the banner is
        // requested.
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
        // Resumes from the last recorded remaining time rather than from the full duration, and
        // cancels any earlier timer first so two timers do not update the same views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Start the countdown timer
                int interval = 100; // Interval in milliseconds
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, interval) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing does not stop this timer directly; the first tick that sees
                        // isPaused or isCanceled cancels it.
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining time
                            String text = String.valueOf(millisUntilFinished / 1000);
                            // Integer division truncates, so 34999 ms shows 34.
                            textView.setText(text);

                            // Calculate the progress and update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Dividing by duration * 10, which is 350 for 35 seconds, gives a
                            // percentage: 35000 ms gives 100, 17500 ms gives 50, and the value
                            // falls to 0 as time runs out.
                            progressBar.setProgress(progress);

                            // Recorded only on unpaused ticks, so a pause keeps the value from
                            // just before it.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Timer is paused, cancel it
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Finishing hands over to onCountdownFinish, which speaks the next
                        // exercise and opens P10.
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.sn_weiter);
                    String texto = siguiente;
                    // ttsManager is created later in onCreate, but clicks are only delivered after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(texto);

                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only stops the GIF and sets isPaused; timeRemaining keeps the last
                // tick's value for the continue button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.sn_pause);
                    String texto = siguiente;
                    ttsManager.initQueue(texto);

                }

                isPaused = true;

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                // Both flags are set so the running timer cancels itself and onStop, which runs as
                // this activity finishes, does not arrange a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.pausa);
                    // Going back speaks the current exercise's name, then opens P9 and finishes
                    // this screen.
                    String next_ej = ejercicioName;
                    String texto = siguiente + next_ej;
                    ttsManager.initQueue(texto);

                }

                // Navigate to the new activity
                Intent newActivity = new Intent(M9.this, P9.class);
                startActivity(newActivity);
                // Passing 0 for both animations removes the transition between the two screens.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String siguiente = getResources().getString(R.string.pausa);
                    // Moving forward speaks ejercicioNext, the same cue used when the countdown
                    // ends.
                    String next_ej = ejercicioNext;
                    String texto = siguiente + next_ej;
                    ttsManager.initQueue(texto);

                }

                // Navigate to the new activity
                Intent newActivity = new Intent(M9.this, P10.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the object is not kept; the
                // countdown stays paused while it is open and after Cerrar or Continuar, until the
                // continue button is pressed.
                DialogCerrarRutina dialogInfo = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses like the info buttons, then sends a plain-text store link through
                // the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Initialize the ProgressBar and TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the draining bar shrinks toward the opposite side from the
        // default.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized with this activity before the first countdown starts, so onFinish and every
        // button can speak through it.
        ttsManager.init(this);

        // Start the countdown timer
        int interval = 100; // Interval in milliseconds
        // duration * 1000 is int arithmetic, 35000 here, widened to long after multiplying.
        long durationMillis = duration * 1000; // Duration in milliseconds (seconds * 1000)

        countDownTimer = new CountDownTimer(durationMillis, interval) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer; the else branch is how pause,
                // info, share and navigation actually stop the counting.
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining time
                    String text = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(text);

                    // Calculate the progress and update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Timer is paused, cancel it
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Started at the end of onCreate; the onStart that follows only restarts the GIF because
        // resumeOnStart is still false.
        countDownTimer.start();

        // Create the interstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String ad_ID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(ad_ID);
        mInterstitialAd.isLoaded();

        // Load a new interstitial once the current one is closed
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First request made here so an ad can be loading before the exit dialog is used.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the GifImageView animation here
        gifImageView.startAnimation();
        // resumeOnStart is only true after onStop cut off a running countdown; clicking continue
        // restarts the timer from timeRemaining and plays its voice cue if enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resuming; one already paused by the
        // user stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the GifImageView animation here
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Ask before leaving the routine

        DialogCerrarRutina dialogInfo = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached from either timer's onFinish; it plays the whistle when pito is on, speaks the pausa
     * text followed by the next exercise name when voz is on, and replaces this screen with P10.
     */
    private void onCountdownFinish() {
        // Timer has finished

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String siguiente = getResources().getString(R.string.pausa);
            String next_ej = ejercicioNext;
            String texto = siguiente + next_ej;
            ttsManager.initQueue(texto);

        }

        // Navigate to the new activity
        Intent newActivity = new Intent(M9.this, P10.class);
        startActivity(newActivity);
        overridePendingTransition(0, 0);
        finish();

    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * The request registers DEVICE_ID as a test device, as the interstitial request does; the
     * listener's callbacks are empty, so loading and closing need no handling here.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad for the banner ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events.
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
        // Banner lifecycle calls follow the activity's; the null check covers the case where the
        // banner view was not found.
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

    private void requestNewInterstitial() {
        // Each call builds a new request and starts loading it into the single mInterstitialAd
        // instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog used by the close button and the back key; its constructor builds, wires
     * and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or pressing back dismisses it just like Cerrar,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving starts Clase6Nivel2Entreno18, shows the interstitial unless the monthly flag
            // is set, sets isCanceled so onStop does not arrange a resume, and finishes this
            // screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class);
                    startActivity(intent);

                    // Show an interstitial if not subscribed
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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
