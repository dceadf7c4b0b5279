/*
 * Runs one timed exercise step of a workout sequence: it shows an animated GIF of the exercise
 * loaded from assets, counts down a fixed time on a text view and progress bar, then moves on to
 * the next step's activity. The countdown reaching zero and the right arrow both go to P6, the
 * left arrow goes to P5, and each route finishes this activity. Button handlers and lifecycle
 * callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields: the running
 * timer reads the two flags on each tick and stops itself once either is set, and Continue
 * rebuilds it from timeRemaining. Spoken cues and a whistle follow flags in the default shared
 * preferences, while subscription flags in a separate preference file decide whether the banner
 * and the exit interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.C5N3E8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.DialogInfoClases5Nivel3Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent8.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds a single hard-coded exercise; its name, description, GIF, video id and next-exercise name
 * are all set in onCreate.
 */
public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Length of the countdown in whole seconds; it is also the divisor base for the progress bar
     * value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the timer does not stop at once but
     * cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left this step by an arrow or the exit dialog, so onStop must not
     * schedule a resume.
     */
    private boolean isCanceled = false;

    /**
     * Last remaining time in milliseconds seen by an unpaused tick, and the start value Continue
     * gives to the rebuilt timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can resume the countdown exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Package-private exercise data; the first four are copied into finals in onCreate so the
     * info-screen listener can capture them.
     */
    String ejercicioName;
    String  ejercicioDesc;
    String  ejercicioGif;
    String  ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Reads the subscription store; mode 0 is the private mode, and this file is separate from the
     * default preferences that hold the voice and whistle flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * Uses commit, which writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait orientation keeps the activity from being recreated on rotation, which
        // would otherwise restart the countdown from the full duration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only pauses; the countdown resumes only when the user presses
        // Continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno8(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // The GIF bytes come from the assets folder by file name; if opening or reading fails the
        // exception is swallowed and the view stays without animation while the countdown still
        // runs.
        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous listener below can only capture
        // effectively final locals.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer5);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout topLayout = findViewById(R.id.info);
        // Tapping the exercise header pauses the step and opens the detail screen with the same
        // four values under the keys titulo, desc, gif and video.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        // Hides the unused exercise icons ejer9 to ejer15 in the shared layout.
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Se obtiene la preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 35, so the first timer runs 35000 ms with a tick every 100 ms.
        duration = Integer.parseInt("35");
/////////////////Banner Ads //////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags say, and when it is false the banner is loaded.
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
/////////////////Banner Ads //////////////////////////////////////////////

        ImageView btnContinuar = findViewById(R.id.continuar);
        // Continue clears both flags and replaces the timer with a new one starting at
        // timeRemaining, because a timer that cancelled itself is not restarted.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old instance first keeps two timers from ticking at once if
                // Continue is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso de la ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is remaining milliseconds over duration times 10; with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 349 ms gives 0.
                            progressBar.setProgress(progress);
                            // Saved only on unpaused ticks, so after a pause the value is the
                            // remaining time as of the last tick before the pause.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice flag defaults to true, so spoken cues play unless the user turned them
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        // Pause only stops the GIF, speaks and sets the flag; the timer stops itself on its next
        // tick.
        btnPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused = true;

            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Setting both flags stops the running timer and makes onStop skip its resume
                // logic as this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa+next);
                }

                // Zero transition animations make the switch to the neighbouring step look
                // instant.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        // Mirrors the left arrow, but announces the next exercise's name and opens P6, the same
        // target as a finished countdown.
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Shows the exit dialog and pauses; choosing Continue in the dialog only dismisses it, so
        // the countdown stays paused until the Continue button on this screen is pressed.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Sharing pauses the step and sends a plain-text store link through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // These views must be assigned before the timer below starts, because its onTick writes to
        // both.
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        // Created after the button listeners are set, but they use it only on clicks, which come
        // after onCreate has returned.
        ttsManager.init(this);

        // First run of the countdown at the full duration; it shares its tick and finish logic
        // with the timer Continue creates.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso de la ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is requested now so it can be shown when the user leaves through the
        // exit dialog.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Set an AdListener for the InterstitialAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load a new ad after the current ad is closed.
                requestNewInterstitial();
            }
        });
        // Load an ad for the InterstitialAd.
        requestNewInterstitial();
    }

    /**
     * On first launch resumeOnStart is false, so only the GIF starts; after a stop that
     * interrupted a running countdown, clicking Continue programmatically rebuilds the timer from
     * timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click so a later onStart does not resume a second time.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted here; if the user had paused or left, the
        // flags stay as they are and no resume is scheduled.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the step; it opens the same exit dialog as the close button and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Empties the progress bar, plays the whistle if the pito flag allows it (default true),
     * announces the next exercise, then replaces this activity with P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Constructing an instance builds and shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context con) {

            //Se crea el objeto Dialog
            final Dialog dialog1 = new Dialog(con);
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancellable dialog can also be dismissed with back or an outside tap, leaving the
            // step paused.
            dialog1.setCancelable(true);
            //Asignamos el fondo transparente pasandole el color transparente (0)
            dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            //Le asignamos el layout
            dialog1.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog1.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog1.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog1.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            // Exit clears this task's activities and starts the routine screen C5N3E8.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E8.class));
                    // As with the banner, only the monthly flag counts: without it the
                    // interstitial is shown after the routine screen is launched.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        }
                    } else {
                            mInterstitialAd.show();
                    }

                    // Marks the step as left so onStop, which follows as this activity goes away,
                    // does not schedule a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog1.dismiss();
                }
            });
            //Mostramos el Dialog
            dialog1.show();
        }
    }

    /**
     * The request registers DEVICE_ID as a test device; the load runs in the background and the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        //Sets up listeners for the Ads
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
     * The ad view is paused, resumed and destroyed along with the activity; the null checks cover
     * the view not being found.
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
     * Called once from onCreate and again each time an interstitial closes, so a fresh ad is
     * loading for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
