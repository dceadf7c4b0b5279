/*
 * Runs a 60-second countdown before the next exercise in a workout sequence. The screen shows the
 * exercise title, an animated GIF loaded from assets, and a progress bar and seconds label driven
 * by a CountDownTimer that ticks every 100 ms. Pausing only sets flags; the running timer sees
 * them on its next tick and cancels itself, and resuming builds a new timer from the last saved
 * remaining time. When the countdown ends it optionally whistles and speaks the exercise name,
 * then opens MainActivity2. The left and right buttons jump to the previous or next screen, and a
 * close dialog leaves the routine. Subscription flags in a private preferences file decide whether
 * ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags; mode 0 passed with
     * it is MODE_PRIVATE. The sound and voice switches are read from the default preferences
     * instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag by key, returning false when it has never been stored, so a new
     * install is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * Stores a subscription flag; commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String sku,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(sku, value).commit();
    }
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that pauses or leaves the screen; a running timer checks it on each
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so a timer still pending cannot reach onFinish and
     * open MainActivity2 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop paused a running countdown, so onStart can resume it by clicking the
     * resume button.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both name fields hold the same string; the left button speaks the first one and the
        // timer end and right button speak the second.
        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        TextView texttitulo = findViewById(R.id.titulo);
        texttitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view. An IOException is swallowed, which
        // leaves the view without an animation while the rest of the screen still works.
        try {
            AssetManager am = getAssets();
            InputStream is = am.open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Stops the GIF and sets isPaused, so the timer cancels on its next tick, then opens the
        // detail screen with the exercise text, GIF name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only when it is false is the banner requested and loaded.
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


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Source of the "pito" (whistle) and "voz" (voice) switches; both default to true when
        // unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion1 = "60";
        // Countdown length in seconds; 60 gives 60000 ms once multiplied by convertToMillis below.
        duration = Integer.parseInt(duracion1);

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees so it is drawn from the opposite side as it changes.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long convertToMillis = 1000;
        long durationInMillis = duration * convertToMillis;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_2.this);
            }
        });

        // First countdown, 60000 ms with a tick every 100 ms (convertToMillis / 10).
        countDownTimer = new CountDownTimer(durationInMillis, convertToMillis / 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / convertToMillis));
                    // Divides by duration * 10 = 600 for a 60-second run, so 60000 ms gives 100,
                    // 30000 ms gives 50 and the last ticks give 0: a percentage of the full run.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guarda el tiempo restante en la variable
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing never cancels the timer directly; cancellation happens here on the
                    // first tick after a flag is set, and timeRemaining keeps the value from the
                    // tick before.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // End of the countdown: whistle and spoken exercise name, each if its switch is
                // on, then the bar is cleared before the next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // back from MainActivity2 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the leave-routine dialog and pauses; closing the dialog without leaving
                // keeps the countdown paused until the resume button is pressed.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the system share chooser with a plain-text link, so the
                // countdown does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume speaks the "continue" phrase if voice is on, restarts the GIF and clears
                // both flags before a new timer is built.
                if (sharedPref.getBoolean("voz", true)) {
                    final String ContinuarWeiterSN = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ContinuarWeiterSN);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet since the screen opened, this is still 0 and the new
                // timer starts with no time left.
                long remainingTime = timeRemaining;
                // The first timer is cancelled, and resuming starts a new timer from the last
                // saved timeRemaining. The progress formula still divides by the full duration,
                // so the bar continues from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, convertToMillis / 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / convertToMillis));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guarda el tiempo restante en la variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same end-of-countdown path as the first timer: sounds, cleared bar,
                        // MainActivity2, finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause stops the GIF and sets isPaused; the timer cancels itself on its next tick
                // and announces the pause if voice is on.
                gifImageView.stopAnimation();
                isPaused = true;


                if (sharedPref.getBoolean("voz", true)) {
                    final String ContinuarWeiterSN = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ContinuarWeiterSN);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel on its next tick, so it cannot
                // finish after this screen has moved on to MainActivity1.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                // finish, not finishAffinity, so only this screen is closed.
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to MainActivity2 without waiting for the countdown, speaking the
                // next exercise name if voice is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Interstitial shown only from the leave dialog and only for users without the monthly
        // flag; it is loaded here so it can be ready by then.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed means a later show call has a fresh ad to
        // display.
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
        // Clearing the flag before performClick means the restart happens once per stop, and the
        // click goes through the normal resume path, including its spoken phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; one the user had paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly, since no more ticks will reach the flag check while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the same dialog as the close
        // button.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds an ad request marked for the test device and loads it into the shared interstitial.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }


    /**
     * Loads the bottom banner with a test-device request; its listener callbacks are left empty.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to respond to lifecycle events for the ad.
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
        // The banner's pause, resume and destroy follow the activity lifecycle; the null checks
        // cover a layout without the banner view.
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
     * Building an instance is enough to show the dialog: the constructor lays it out, wires its
     * three buttons and calls show.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss, leaving isPaused as the
                    // caller set it.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             // Leaving the routine opens the routine's activity
                                                             // screen before this one finishes.
                                                             Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno4.class);
                                                             startActivity(intent);

                // The interstitial is shown only when the monthly flag is false; the nested checks
                // for the other flags do nothing.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }

                    }

                } else {
                    mInterstitialAd.show();
                }
                // Marks the countdown as cancelled so a timer still scheduled stops on its next
                // tick instead of opening MainActivity2 after the user has left.
                isCanceled = true;

                                                             dialog.dismiss();
                                                             // Only this activity is finished, so the screen
                                                             // opened above stays in front.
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
