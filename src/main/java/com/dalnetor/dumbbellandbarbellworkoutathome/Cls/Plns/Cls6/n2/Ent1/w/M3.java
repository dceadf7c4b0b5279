/*
 * Runs one timed step of a workout: it shows an animated GIF from assets and counts down 40
 * seconds on a label and a progress bar, then opens the next step. The pause, continue, previous,
 * next, info and close controls share the isPaused and isCanceled flags and the timeRemaining
 * field. Each timer tick checks the flags and cancels itself, and continue builds a new timer from
 * the saved remaining time. Voice cues and a whistle follow switches in the default preferences,
 * while a subscription flag in a separate store decides whether the banner ad loads and whether
 * the interstitial is shown on exit. onStop and onStart pause and resume a running countdown
 * without user action.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Created in onCreate after the click listeners are attached; the listeners only use it when
     * clicked, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read for the "voz" voice-cue and "pito" whistle switches, both treated
     * as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's length and is also the divisor that
     * scales remaining milliseconds onto the progress bar.
     */
    private int duration;

    /**
     * isPaused stops the running timer at its next tick but keeps timeRemaining for a later
     * continue; isCanceled marks the step as left, and the tick check treats both flags the same.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Subscription flags live in the "MyPrfDB" file in private mode (0), apart from the default
     * preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
    }

    /**
     * Returns false for a key never saved, so a user with no stored flags counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    private AdView mBottomBanner;



    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Passed to every ad request in this class as the test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info button stops the animation and pauses the countdown before building the info
        // dialog with this activity; the timer stops at its next tick.
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoClases6Nivel2Entreno1 dialog = new DialogInfoClases6Nivel2Entreno1(M3.this);
            }
        });

        // Content for this step; ejercicioNext is the name announced when moving forward.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory before handing it to the view. If reading fails,
        // the exception is swallowed and the view stays empty, while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView m = findViewById(R.id.ejer3);
        m.setImageResource(R.drawable.ic_tool_8);


        LinearLayout i = findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown. It stays paused on return until
                // continue is pressed, because onStop does not set resumeOnStart when isPaused is
                // already true.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds per exercise.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden and no
        // banner ad is requested, otherwise a banner ad is loaded.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView w = findViewById(R.id.continuar);
        w.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts the animation and clears both flags so the new timer's ticks
                // are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local copy of the saved remaining time; the new timer counts down from there.
                long timeRemaining = M3.this.timeRemaining;

                // Cancelling the existing timer first keeps two timers from ticking together and
                // both reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so a pause takes effect within about one tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms left gives progress
                            // 100, 20000 ms gives 50 and 399 ms gives 0. The label uses integer
                            // division too, so 39999 ms shows 39.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            M3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The voice cue plays only if "voz" is true or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView v2 = findViewById(R.id.pausa);
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // The animation stops at once, but the timer itself stops at its next tick when it
            // sees isPaused.
            gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ImageView v3 = findViewById(R.id.left);
        v3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the current timer's next tick cancel it instead of
                // updating the views of this finishing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The announcement joins the pausa string with this step's own exercise name.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Opens the previous step P3 without a transition animation and finishes this
                // screen.
                Intent intent = new Intent(M3.this, P3.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView v4 = findViewById(R.id.right);
        v4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the previous button but goes to P4 and announces the next exercise,
                // matching what onCountdownFinish does when time runs out.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M3.this, P4.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Close asks for confirmation through DialogCerrarRutina; because the step is
                // paused here, dismissing the dialog leaves the countdown stopped until continue.
                final DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView i2 = findViewById(R.id.buttonShare);
        i2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The TTS helper is initialised with this activity before any cue can be queued by the
        // timer or buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed as int and widened to long.
        final long millisInFuture = duration * 1000;
        // The first timer starts as soon as the screen is created; its tick logic matches the
        // continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    M3.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // The interstitial is loaded for every user but is shown only from the exit dialog when
        // the monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an ad is closed, a new one is requested so a later show has content.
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
        // The animation restarts each time the activity becomes visible, since onStop stopped it.
        gifImageView.startAnimation();
        // Resumes an interrupted countdown by simulating a continue press, which reuses
        // timeRemaining and cancels the old timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; like the close button it shows the confirmation dialog and
     * pauses the step.
     */
    @Override
    public void onBackPressed() {

        final DialogCerrarRutina dialog = new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a dialog without a title on a transparent background; creating an instance
     * is enough to display it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it; dismissing in any way leaves the step
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; neither restarts the
            // timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                     dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, then the workout overview starts fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step as left, so onStop will not set resumeOnStart for it.
                    isCanceled = true;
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
     * Runs when the countdown reaches zero: clears the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then opens P4 and finishes this screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(M3.this, P4.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad; the listener callbacks are empty, so loading or closing changes
     * nothing here.
     */
    private void setUpBottomBanner() {

        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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

    /**
     * The banner receives the activity's resume, pause and destroy calls through these three
     * overrides.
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

    /**
     * Builds a fresh request each time; it is called once in onCreate and again after each closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
