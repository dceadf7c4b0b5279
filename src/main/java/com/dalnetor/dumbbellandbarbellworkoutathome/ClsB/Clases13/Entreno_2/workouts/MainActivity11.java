/*
 * Runs one timed exercise screen: it plays an exercise animation loaded from assets, counts down
 * 35 seconds on a progress bar and a seconds label, then opens the next pause screen. The start
 * button rebuilds a shared CountDownTimer from timeRemaining. Each tick checks the isPaused and
 * isCanceled flags, so pausing, leaving or closing stops the timer on its next tick. onStop and
 * onStart use resumeOnStart to halt a running countdown and resume it later. Spoken cues and a
 * whistle depend on the "voz" and "pito" default preferences, while subscription flags in a
 * private preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state is shared by the anonymous listeners, the lifecycle callbacks and the timers, so
 * every handler reads and writes the same flags and fields.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Set once in onCreate; the name is spoken on the left arrow, and the next exercise's name is
     * spoken on the right arrow and at the end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Default preferences holding the "voz" and "pito" switches, separate from the PREF_FILE store
     * that holds the subscription flags.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the first timer's millis and also scales the progress
     * value.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Checked on every tick; the info, pause, close, share and back handlers set it, and only the
     * start button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the two arrows and by the exit button; onStop also reads it so a finishing screen is
     * not marked for resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; it starts at 0 and the start button restarts the
     * countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * The private preference file keyed by the subscription ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so the unsubscribed case is the default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_4);
        ejercicioGif = "man_m2_4.gif";
        ejercicioVideo = "7dN7GGlBHP4";
        ejercicioNext = getResources().getString(R.string.barra_m2_10);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the rest of the screen still
        // sets up without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Final copies let the anonymous info listener put these values into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer cancels on its next tick; coming back from the detail screen
                // does not restart it, because onStop saw isPaused already set, so only the start
                // button resumes.
                isPaused = true;

                Intent dialogEj = new Intent(MainActivity11.this, DetailActCls.class);
                dialogEj.putExtra("titulo", titulo);
                dialogEj.putExtra("desc", desc);
                dialogEj.putExtra("gif", gif);
                dialogEj.putExtra("video", video);
                MainActivity11.this.startActivity(dialogEj);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity11.this);

        // 35 seconds, which gives 35,000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView info_giantset = findViewById(R.id.buttonInfoClases);
        info_giantset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested checks lead to the same GONE; when it is false the banner ad is loaded.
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

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Ticks every 100 ms. The earlier timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for what is left. For example, paused with 20,400 ms left, it
                // counts from 20,400 and the label shows 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if ((isPaused) || (isCanceled)) {
                            cancel();
                            return;
                        }
                        // Integer division truncates, so 34,950 ms shows as 34.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor is duration × 10 = 350, so 35,000 ms gives 100 and 17,500 ms
                        // gives 50, which maps the remaining time onto 0 to 100.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // A missing "voz" key counts as true, so voice cues are on by default.
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = MainActivity11.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        // PAUSA
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = MainActivity11.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Setting the flag rather than cancelling lets the next tick, within about 100 ms,
                // stop the timer; timeRemaining keeps the last tick's value for resuming.
                isPaused = true;
            }
        });

        // MENU PRIMERA PAUSA
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the timer stops and onStop does not arm resumeOnStart
                // before finish runs.
                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = MainActivity11.this.getResources().getString(R.string.pausa);
                    String ejercicio_name = ejercicioName;
                    ttsManager.initQueue(text + ejercicio_name);
                }

                // The left arrow goes to Pause_11, while the right arrow and the natural end both
                // go to Pause_12; finishing with no transition replaces this screen without
                // animation.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                MainActivity11.this.startActivity(intent);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        // MENU SEGUNDA PAUSA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = MainActivity11.this.getResources().getString(R.string.pausa);
                    String ejercicio_next =ejercicioNext;
                    ttsManager.initQueue(text + ejercicio_next);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                MainActivity11.this.startActivity(intent);
                MainActivity11.this.overridePendingTransition(0, 0);
                MainActivity11.this.finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the object is not
                // kept.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through a chooser; the timer is paused first, and the user
                // resumes it with the start button.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                MainActivity11.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its filled part is drawn from the opposite side as
        // progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // This must exist before any click or timer finish calls initQueue; onCreate builds it
        // before the first timer starts.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int millis = duration * 1000;

        // The first countdown starts as soon as the screen is created; its tick logic matches the
        // start button's timer, which replaces it in countDownTimer.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if ((isPaused) || (isCanceled)) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // [START set_interstitial_ad_listener]
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // [END set_interstitial_ad_listener]

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even while paused; the countdown itself resumes
        // only through resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the start tap rebuilds the timer from timeRemaining and speaks the resume
            // cue like a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; the timer is cancelled at once rather
        // than waiting for a tick, since ticks keep arriving while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is cleared regardless of the last tick's value, so it always ends empty.
        progressBar.setProgress(0);

        // The whistle and the spoken cue each follow their own preference, and both default to on.
        Boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        Boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String first_text = getResources().getString(R.string.pausa);
            String ejercicio_next = ejercicioNext;
            ttsManager.initQueue(first_text + ejercicio_next);
        }

        // The natural end leads to Pause_12, the same target as the right arrow.
        final Intent i = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * A cancelable, untitled exit prompt; close and continue only dismiss it, and neither restarts
     * the timer, so resuming needs the start button.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout list before finishing this screen.
                    final Intent salir = new Intent(getApplicationContext(), Clase13ActivityEntreno2.class);

                    startActivity(salir);

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so onStop does not arm resumeOnStart for a
                    // screen that is going away.
                    isCanceled = true;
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

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity's resume to the banner, guarded against a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the activity's pause to the banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial closes; each request carries
     * DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Loads the banner; it is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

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
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences used for the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

}
