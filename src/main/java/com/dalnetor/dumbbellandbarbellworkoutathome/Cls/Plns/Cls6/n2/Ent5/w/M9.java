/*
 * Runs one timed exercise screen: it shows an exercise title, image and looping GIF loaded from
 * assets, counts down 40 seconds with a progress bar and spoken cues, then opens P10 and finishes.
 * The screen's buttons steer the countdown through two shared flags, isPaused and isCanceled,
 * which every timer tick checks before cancelling itself. timeRemaining keeps the last ticked
 * value, so a restart continues from there. onStop and onStart pair through resumeOnStart to halt
 * a running countdown while the screen is hidden and restart it on return. Subscription flags in a
 * private preference file decide whether the bottom banner loads and whether an interstitial shows
 * on exit, while the default preferences switch speech and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Interstitial shown when leaving through the close dialog; its listener reloads it after each
     * close so a loaded ad is ready for the next exit.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Default app preferences holding the "voz" (speech) and "pito" (whistle) switches, both read
     * with a default of true, so a missing key counts as enabled.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the first timer's length and also the progress divisor,
     * so changing it changes both.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that stops or leaves the exercise, and cleared only by the start button;
     * ticks that see it set cancel their timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or closing the routine, so onStop does not arm an
     * automatic restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick before a pause, and the starting length of the timer
     * built by the start button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes just those
     * countdowns and leaves user-paused ones paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Named preference file that holds the subscription flags, kept apart from the default
     * preferences used for settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 is the private mode, so only this app can read the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get User Preference Editable Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call opens a fresh editor on the same subscription file.
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences preference;
        preference = getPreferenceObject();
        return preference.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Exercise data fixed in onCreate; the name, next name and video id later feed speech, the
     * detail screen and the previous and next handlers.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and marks the countdown paused before building the info dialog, so the
        // next tick cancels the timer while the dialog is open.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel2Entreno5 infoClases6Nivel2Entreno5 = new DialogInfoClases6Nivel2Entreno5(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        final TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies captured by the detail-screen listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView buttonFull = findViewById(R.id.ejer9);
        buttonFull.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoFull = findViewById(R.id.info);
        infoFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file name and video id as
                // string extras; the countdown stays paused on return until start is pressed.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40, giving a 40 000 ms first timer with ticks requested every 100 ms.
        final String tiempoCrono = "40";
        duration = Integer.parseInt(tiempoCrono);

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Monthly
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // A true monthly flag alone hides the banner; the banner is only loaded when that flag
            // is false.
            mBottomBanner.setVisibility(View.GONE);

            //Bi-Annually
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                //Yearly
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ImageView startButton = findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both flags lets the new timer's ticks run instead of cancelling
                // themselves.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time recorded by a tick, not from the full
                // duration. The old timer is cancelled first, so clearing both flags here only
                // affects this new timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full length: with duration 40
                            // the divisor is 400, so 40 000 ms gives 100, 20 000 ms gives 50 and
                            // 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is queued after the timer starts, so the spoken cue never delays the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag, so the timer keeps going until its next tick sees
                // isPaused and cancels it, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        ImageView prevButton = findViewById(R.id.left);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any pending tick cancel the timer and stops onStop from
                // arming a restart once this screen finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String prevText = ejercicioName;
                    ttsManager.initQueue(voz + prevText);
                }
                // Opens P9 with no transition animation and finishes this screen, so Back does not
                // return here.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView nextButton = findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String nextText = ejercicioNext;
                    ttsManager.initQueue(voz + nextText);
                }
                // Same hand-off as the previous button, but forward to P10, announcing the next
                // exercise's name.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built first and the countdown paused after, both on the same
                // click, so the timer stops while the user decides.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses the exercise, then offers a plain-text store link through the system chooser.
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String texto = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar's fill runs from the opposite side as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts because the button handlers and onCountdownFinish
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown uses the full duration; later ones come from the start button using
        // timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading in onAdClosed keeps one ad loading after each display; the first load is
        // requested just below.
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
        // The flag is cleared before the click so this restart happens only once per onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled here; a paused or cancelled one already has its
        // timer stopped or stopping.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the close-routine dialog instead of leaving, and pauses the countdown like the
     * close button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cerrar = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches zero: it empties the bar, plays the whistle and speech if
     * enabled, then opens P10 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {

            String voz = getResources().getString(R.string.pausa);
            String nextText = ejercicioNext;
            ttsManager.initQueue(voz + nextText);
        }

        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows its dialog in the constructor, so creating an instance is enough; callers
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or Back dismisses it like the close and continue
            // buttons, leaving the countdown paused until start is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose;
            buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes this screen and the ones below it in the task, then starts the
                    // routine overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class));

                    //Monthly
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //Bi-Annually
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //Yearly
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial shows only when the monthly flag is false, matching the
                        // banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Set after leaving so onStop, which runs as this screen goes away, does not
                    // arm a restart.
                    isCanceled = true;
                }
            });

            // Only dismisses; the countdown stays paused because the caller set isPaused before
            // showing the dialog.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Loads the bottom banner; called only from onCreate when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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

    /**
     * Banner lifecycle calls mirror the activity's own, so the ad view pauses, resumes and is
     * released with the screen.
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

    // Test device for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a fresh request each time, tagged with the test device id, and starts loading the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
