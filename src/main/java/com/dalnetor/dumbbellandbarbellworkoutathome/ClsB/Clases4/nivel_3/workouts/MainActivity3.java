/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise title and an
 * animated GIF loaded from assets, counts down a fixed 35 seconds on a progress bar and a seconds
 * label, and can whistle and speak through TTSManager. Timing runs through a CountDownTimer whose
 * onTick reads the shared isPaused and isCanceled flags: if either is set, the timer cancels
 * itself; otherwise it stores timeRemaining, which the continue button uses to build a replacement
 * timer. Finishing the countdown or tapping right opens Pause_4, tapping left opens Pause_3, and
 * the close dialog returns to Clase4ActivityNivel_3, each finishing this activity. Subscription
 * flags in a private preferences file decide whether the bottom banner loads and whether an
 * interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created and initialised only near the end of onCreate, after the click listeners are
     * attached, so speech can only be queued once onCreate has returned.
     */
    private TTSManager ttsManager = null;

    /**
     * Seconds label, rewritten on every running tick with the remaining milliseconds divided by
     * 1000, so 34999 ms shows as 34.
     */
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Rotated 180 degrees in onCreate and set from the remaining time, so it empties as the
     * countdown runs.
     */
    private ProgressBar progressBar;
    /**
     * Default app preferences, read for the "pito" whistle and "voz" speech switches, both of
     * which count as on when unset.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built here as a registered test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsId) {
        SharedPreferences subscribePrefs = getPreferenceObject();
        return subscribePrefs.getBoolean(subsId, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subsId, boolean value) {
        SharedPreferences.Editor e = getPreferenceEditObject();
        e.putBoolean(subsId, value).commit();
    }

    /**
     * Countdown length in seconds; also the divisor for progress, where duration * 10 turns
     * milliseconds into a 0–100 scale.
     */
    private int duration;
    /**
     * isPaused stops the running timer at its next tick and can be undone by the continue button;
     * isCanceled is set only when leaving the screen and also stops any timer that is still
     * ticking.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last remaining time seen by a running tick. It stays 0 until the first tick arrives, and the
     * continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just those countdowns that
     * the system interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Filled in onCreate; ejercicioNext is spoken when moving forward and ejercicioName when
     * moving back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Shared end of both timers: zeroes the bar, plays the whistle and "pause + next exercise"
     * speech when enabled, then opens Pause_4 with no transition animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sende = getResources().getString(R.string.pausa);
            ttsManager.initQueue(sende + ejercicioNext);
        }
        Intent j = new Intent(MainActivity3.this, Pause_4.class); startActivity(j);
        MainActivity3.this.overridePendingTransition( 0, 0);
        finish();
    }

    /**
     * Order matters here: sharedPref, progressBar, textView and ttsManager must all be assigned
     * before the first timer starts, because its ticks and its finish use them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_22);
        ejercicioGif = "man_m7_22.gif";
        ejercicioVideo = "CoQBvYXcNzs";
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView viImagen = (ImageView) findViewById(R.id.image);
        viImagen.setImageResource(R.drawable.clases_b_04);

        TextView viTitulo = (TextView) findViewById(R.id.titulo);
        viTitulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies let the info listener below pass these values to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView3 = (ImageView) findViewById(R.id.ejer3);
        imageView3.setImageResource(R.drawable.ic_tool_8);

        LinearLayout viInfo = (LinearLayout) findViewById(R.id.info);
        viInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening details means onStop sees isPaused and leaves
                // resumeOnStart false, so on return the timer stays paused until continue is
                // tapped.
                isPaused = true;

                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving millisInFuture of 35000 below.
        duration = Integer.parseInt("35");

        ImageView infoG = (ImageView) findViewById(R.id.buttonInfoClases);
        infoG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;

                DialogInfoGiantSet mensaje = new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the nested checks find.
        // With that flag false, the banner is loaded instead.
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

        ImageView imageView = (ImageView) findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation(); isPaused = false;
                isCanceled = false;

                // Cancelling first prevents two timers from both ticking, and both calling
                // onCountdownFinish, when continue is tapped while a timer is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example: 17500 ms left with duration 35 gives 17500 / 350 = 50.
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved only on running ticks, so a pause keeps the value from the
                            // last tick before it, at most 100 ms earlier.
                            timeRemaining = millisUntilFinished;
                        } else cancel();
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sende = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sende);
                }
            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sende = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sende);
                }
                // The timer is not cancelled here; its next tick sees the flag and calls cancel()
                // itself.
                isPaused = true;
            }
        });

        ImageView imagePoint = (ImageView) findViewById(R.id.left);
        imagePoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the current timer's next tick cancel it, so it cannot
                // fire onCountdownFinish after this activity has moved on.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sende = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sende + ejercicioName);
                }

                Intent i = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(i);
                MainActivity3.this.overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same early exit as the timer finishing, but it skips the whistle and the
                // progress reset.
                isPaused = true; isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sende = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(sende + ejercicioNext);
                }

                Intent i = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(i);
                MainActivity3.this.overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonClosde = (ImageView) findViewById(R.id.buttonClose);
        buttonClosde.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The constructor shows the dialog itself; the instance is not kept. Pausing here
                // leaves the timer stopped if the user dismisses the dialog.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sendText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Flipping the bar makes it fill from the opposite side to its default direction.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener reloads an ad after each close, and the request at the end of onCreate
        // loads the first one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
    requestNewInterstitial();
    }

    /**
     * Resuming through performClick reuses the continue handler, so it restarts from timeRemaining
     * and also speaks the resume phrase when voice is on.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * When already paused or cancelled, only the animation stops and resumeOnStart is left
     * unchanged.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog. Only the exit button leaves the screen; the other
     * two buttons just dismiss, leaving the timer paused.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(final Context contexto)
        {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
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

                    // Uses the application context for the Intent but starts the activity from
                    // this activity.
                    Intent i = new Intent(getApplicationContext(), Clase4ActivityNivel_3.class);
                    startActivity(i);


                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else
                        mInterstitialAd.show();

                    // Stops any timer that is still ticking before finish(), so it cannot also
                    // trigger onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called only from onCreate when the monthly flag is false; both listener callbacks do
     * nothing.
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

    // You need to call resume method of your AdView.
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where the banner view was not found in onCreate.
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
     * Builds a new request each time, so it can be called both at start-up and after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
