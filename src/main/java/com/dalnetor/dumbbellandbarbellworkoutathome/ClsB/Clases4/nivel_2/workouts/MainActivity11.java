/*
 * Runs one timed superset exercise screen. It shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds in a text readout and a reversed progress bar, then moves on to
 * the next pause screen. The isPaused and isCanceled flags are shared state: every control and
 * lifecycle callback sets them, and the running CountDownTimer checks them on each tick and
 * cancels itself. timeRemaining keeps the last active tick so the continue button can start a
 * fresh timer from there. Reaching zero or pressing right opens Pause_12, left opens Pause_11, and
 * confirming exit opens Clase4ActivityNivel_2, while ads and spoken prompts depend on stored
 * preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It also sets the divisor that scales remaining milliseconds
     * into the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and onStop. Only the continue button clears it, so
     * any of these leaves the countdown stopped until continue is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for a pause screen or confirming exit. Like isPaused, it makes the next
     * tick cancel the running timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Default shared preferences, read for the "voz" and "pito" flags. This is a separate store
     * from the PREF_FILE file that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file whose boolean entries are keyed by subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken prompt whenever this screen moves to
     * Pause_12.
     */
    String ejercicioNext;




    private SharedPreferences getPreferenceObject() {
        // Mode 0 equals Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String subId) {
        // A missing key reads as false, so an id that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(subId, false);
    }

    public void saveSubscribeItemValueToPref(String subId, boolean subValue) {
        // commit writes synchronously, so a read that follows immediately sees the new value.
        getPreferenceEditObject().putBoolean(subId, subValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //BLOCK ROTATION
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The exercise text is resolved once here and copied into the final locals below, which
        // the info click listener captures.
        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";
        ejercicioNext = getResources().getString(R.string.man_m7_15);
        ImageView ejeMostrarEntrenamiento = findViewById(R.id.image);
        ejeMostrarEntrenamiento.setImageResource(R.drawable.clases_b_04);
        TextView ejeMostrarTitulo = findViewById(R.id.titulo);
        ejeMostrarTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into a byte array, which the GifImageView then decodes and
            // animates.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Details On Video
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView subEjercicio1 = findViewById(R.id.ejer11);
        subEjercicio1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout= (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Opening the details screen only sets the flag, so the countdown stops on its
                // next tick and stays stopped until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 35 seconds, which becomes 35 * 1000 = 35000 ms for the first timer.
        duration = Integer.parseInt("35");

        ImageView infoClases =  findViewById(R.id.buttonInfoClases);

        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Abrir dialogo
                new DialogInfoSuperSet(MainActivity11.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // A stored true for the monthly id hides the banner; otherwise setUpBottomBanner requests
        // a banner ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts from the last recorded tick, not the full duration. The old
                // timer is cancelled first so that two timers never drive the same views.
                long timeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through the flags. Once either flag is set,
                        // the next tick cancels this timer, and only an active tick records
                        // timeRemaining for the resume button.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left to a 0–100 scale: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50. The text readout
                            // truncates in the same way, so 17500 / 1000 shows 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true when the key is absent, so spoken prompts play unless it
                // has been switched off.
                if (sharedPref.getBoolean("voz", true))

                {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, and clicks are only delivered
                    // after onCreate returns, so it is set by the time this runs.
                    ttsManager.initQueue(text);
                }
            }

        });
        // Button for pausing
        ImageView pause =  findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only raises the flag. The timer stops on its next tick, at most one 100
                // ms interval later, and timeRemaining keeps the value from the last active tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                //pause
                isPaused = true;
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the timer still counting cancels itself on its next
                // tick after this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Left speaks the current exercise name and opens Pause_11. The zero transition
                // that follows makes the switch appear without animation.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Right speaks the next exercise name and opens Pause_12, the same route that
                // onCountdownFinish takes.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Button for closing
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the exercise stays
                // paused until the continue image is pressed.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text link through the system chooser and pauses the countdown
                // first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,
                        "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the filled part of the bar shrinks toward the opposite end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Runs after activity starts

        final long timeInMillis = duration * 1000;
        // This first timer starts right away in onCreate. On the first onStart, resumeOnStart is
        // still false, so onStart only starts the GIF.
        countDownTimer = new CountDownTimer(timeInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources. The listener below reloads an ad each time one is
        // closed, so a fresh ad is requested for the next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //Load new interstitial if previous ad is closed
                requestNewInterstitial();
            }
        });
        // Immediate request a new ad.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while isPaused keeps the timer stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue logic: it clears the flags, builds a timer from
            // timeRemaining and plays the resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for automatic resume; a screen the user had paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the activity. It opens the exit dialog and pauses instead.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer reaches zero. It clears the bar, plays the whistle
     * when "pito" (default true) allows, speaks the next name, and moves to Pause_12 without
     * animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true))
        {
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }




    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before the banner loads it.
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
     * Exit-confirmation dialog that is built, wired and shown entirely inside its constructor.
     * Callers create it and keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT)
            );
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button btnExit = (Button) dialog.findViewById(R.id.buttonSalir);
            btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // Exit opens the level screen and shows the interstitial when the monthly flag
                    // is false. It then sets isCanceled so the timer cancels itself, dismisses the
                    // dialog and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_2.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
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
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            btnContinuar.setOnClickListener(new View.OnClickListener() {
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
        // Passes the activity lifecycle on to the banner ad view so its ad work resumes, pauses
        // and is destroyed along with the activity.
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
    //Get a request for interstital ads
    private void requestNewInterstitial() {
        // Builds a request with the same test device id and loads it into the interstitial. The
        // onAdClosed listener set in onCreate calls this again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
