/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF from
 * assets, and a 35-second countdown with a progress bar and a seconds label. The countdown is a
 * CountDownTimer that cancels itself on its next 100 ms tick once the shared isPaused or
 * isCanceled flag is set. The play button builds a new timer from the saved timeRemaining, and
 * onStop/onStart pause and resume a running countdown. When the countdown ends, or the skip button
 * is pressed, it can whistle, speak the next exercise and open Pause_2. Exiting goes through a
 * confirm dialog that shows an interstitial to non-subscribers, and the same subscription flags
 * decide whether the bottom banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed through addTestDevice to both AdRequests built here, the banner's and the
     * interstitial's.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the starting milliseconds and the divisor that scales
     * remaining time into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Read on each tick by whichever timer is running; most handlers set these flags instead of
     * cancelling the timer, which then cancels itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time recorded by a tick, in milliseconds; play restarts from this value, and
     * it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes only a countdown the
     * user had not stopped.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences prefs = getPreferenceObject();
        // A missing key reads as false, so a subscription that was never stored counts as not
        // subscribed.
        return prefs.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously, so a read right after this call sees the new value.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //portrait
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Fixed content for this step: ejercicioGif names a file in assets, and ejercicioNext is
        // the name spoken when moving on to the next step.
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";
        ejercicioNext = getResources().getString(R.string.barra_m9_6);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        final TextView TITULO = (TextView) findViewById(R.id.titulo);
        TITULO.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if opening fails the IOException is dropped and
            // the view stays without a GIF, while later start and stop calls still go to it.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Local copies that the info click listener below captures for the detail screen extras.
        String titleText = ejercicioName;
        String descText = ejercicioDesc;
        String gifFile = ejercicioGif;
        String videoId = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick; only the play button restarts it.
                isPaused = true;

                Intent detailIntent = new Intent(MainActivity1.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titleText);
                detailIntent.putExtra("desc", descText);
                detailIntent.putExtra("gif", gifFile);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so millisInFuture below is 35000 and the progress divisor is 35 * 10 = 350.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity1.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play restarts the countdown from timeRemaining whether or not a timer is still
                // running.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Create a new CountDownTimer object with the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking, and both
                    // calling onCountdownFinish, when play is pressed during a live countdown.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on every 100 ms tick and the timer cancels itself
                        // once one is set. Cancelling here also stops onFinish from firing.
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the current CountDownTimer
                        } else {
                            // Integer division truncates: 12400 ms shows 12, and the final second
                            // shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to 0–100: 35000 / 350 = 100 at the start,
                            // 17500 / 350 = 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // "voz" defaults to true when never set; ttsManager is assigned later in onCreate,
                // but clicks only arrive after onCreate returns, so it is set by then.
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                // The timer stops on its next tick, and timeRemaining keeps the last ticked value
                // for a later resume.
                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue and close buttons only dismiss it, so the countdown stays
                // stopped until play is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also sets isCanceled; play clears both flags
                // again.
                isCanceled = true;
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown: the timer cancels on its next tick, so onFinish
                // does not run.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceString = getResources().getString(R.string.pausa);
                    String exeName = ejercicioNext;
                    ttsManager.initQueue(voiceString + exeName);
                }
                // Opens Pause_2 with no transition animation; this activity is not finished here,
                // unlike in onCountdownFinish.
                Intent pause = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
            }

        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Only isPaused is set, which is enough for onStop to treat the countdown as
                // stopped and leave resumeOnStart unset.
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech helper is created after all listeners are set up and initialised with this
        // activity as its context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer multiply: 35 * 1000 = 35000 ms, widened to long.
        long millisInFuture = duration * 1000;
        // Create a new CountDownTimer object with the full duration
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the current CountDownTimer
                } else {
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
        };
        // Start the timer
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so a later show has a fresh one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // First load request; the ad is only shown later, from the exit dialog.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's handler, so the timer is rebuilt from
            // timeRemaining and the resume prompt is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here; one already paused or cancelled by the user
        // stays stopped after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm dialog as the close button instead of leaving at once.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm dialog inside its constructor; callers do not keep the instance,
     * and the dialog's buttons carry all further behaviour.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine screen is started and this activity is finished below.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase10ActivityEntreno17.class);
                    startActivity(mainIntent);
                    // Only users without any subscription see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick. This activity is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    // finish removes this step from the back stack, so back from the routine
                    // screen does not return here.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until play is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer runs to its end.
     */
    private void onCountdownFinish() {
        // The last tick can leave a nonzero value; for example, 400 ms remaining gives 400 / 350 =
        // 1.
        progressBar.setProgress(0);
        // "pito" defaults to true when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String voiceString = getResources().getString(R.string.pausa);
            String exeName = ejercicioNext;
            // The two strings are joined with no separator before being queued for speech.
            ttsManager.initQueue(voiceString + exeName);
        }
        Intent main = new Intent(this, Pause_2.class);
        startActivity(main);
        overridePendingTransition(0, 0);
        // Finishing here, unlike the skip button, means back from Pause_2 does not return to this
        // step.
        finish();

    }

    private void setUpBottomBanner() {
        // Reached only when no subscription flag is set, so subscribers never request a banner;
        // both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is looked up in onCreate even when it is hidden for subscribers, so the
        // lifecycle calls reach it in both cases; the null check guards a missing view.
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
        // Each call builds a new request; it runs once from onCreate and again after each close of
        // the interstitial.
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

}
