/*
 * An exercise-step screen that shows one exercise's title, looping animation and equipment icon,
 * runs a 40-second countdown and then opens the next step activity, P4. Every countdown timer
 * reads the shared isPaused and isCanceled flags on each tick and cancels itself when either is
 * set. Otherwise it records the time left in timeRemaining, so the continue button can start a
 * fresh timer from that point. onStop and onStart use resumeOnStart to pause a running countdown
 * while hidden and resume it on return. Banner and interstitial ads are shown only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.C1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.DC1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Bottom banner ad view, loaded only for non-subscribers; the lifecycle methods below pause,
     * resume and destroy it.
     */
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; the tick code also uses it to scale the remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and navigation actions; any running timer cancels
     * itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (previous, next or exit); like isPaused it stops the
     * timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, updated about every 100 ms; the continue button
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Latest timer started, kept so continue and onStop can cancel it before a new one replaces
     * it.
     */
    private CountDownTimer currentTimer = null;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and simulates a tap
     * on continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both treated
     * as on when absent; this store is separate from PREF_FILE.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;
    private GifImageView gifImageView;

    /**
     * Private preference file (mode 0) holding the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();

    }

    /**
     * Returns false for any id never saved, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * Uses commit, so the write happens synchronously before the method returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    private InterstitialAd mInterstitialAd;
    /**
     * The same literal is passed to addTestDevice in both ad request builders below.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise fields are fixed here; the title, animation asset and the info screen
        // extras all come from them.
        ejercicioName = getResources().getString(R.string.z25);
        ejercicioDesc = getResources().getString(R.string.Desc_z25);
        ejercicioGif = "z25.gif";
        ejercicioVideo = "5aByLdI89G0";

        // Name of the following exercise, spoken when the countdown ends or the user skips forward
        // to P4.
        ejercicioNext = getResources().getString(R.string.z26);



        ImageView category = findViewById(R.id.image);
        category.setImageResource(R.drawable.clases_01);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);



        // Starts empty so the variable is assigned even if the asset cannot be opened.
        byte[] bytes = new byte[0];
        try {
            // Reads the whole GIF asset into memory before handing it to the view; on IOException
            // the view gets no bytes and is not started.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // The exercise animation is optional; ignore a missing asset
        }

        // These locals are effectively final, which lets the info listener below capture them.
        String title =ejercicioName;
        String desc = ejercicioDesc;
        String gif =ejercicioGif;
        String video =ejercicioVideo;

        ImageView equipo = findViewById(R.id.ejer3);
        equipo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it stays paused on return until continue
        // is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                // Extra keys "titulo", "desc", "gif" and "video" must match what DetailActCls
                // reads.
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);

            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String stringTime = "40";
        // Parsed from a fixed string, so duration is always 40 here, giving 40000 ms for the first
        // timer.
        duration = Integer.parseInt(stringTime);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing DC1ActM4 with this activity is all that happens here; the countdown
                // stays paused until continue is pressed.
                new DC1ActM4(M3.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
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
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags before starting the new timer; otherwise its first tick would
                // see them set and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer so two timers never update the display and
                // timeRemaining together.
                if (currentTimer != null) {
                    currentTimer.cancel();
                }

                long initialTime = timeRemaining;

                // Create a new CountDownTimer with the initial time remaining
                CountDownTimer timer = new CountDownTimer(initialTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 25300 ms left shows as "25".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 25300
                            // ms gives 63, a value falling toward 0 as time runs out.
                            int currentValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(currentValue);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                timer.start();
                currentTimer = timer;

                // ttsManager is created later in onCreate, but clicks are only handled after
                // onCreate returns, so it exists here.
                if (sharedPref.getBoolean("voz", true)) {
                    String console = getResources().getString(R.string.sn_weiter);
                    String consoleText = console;
                    ttsManager.initQueue(consoleText);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets isPaused; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last recorded value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String console = getResources().getString(R.string.sn_pause);
                    String consoleText = console;
                    ttsManager.initQueue(consoleText);
                }
                isPaused = true;
            }
        });


        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String console = getResources().getString(R.string.pausa);
                    String pausa = ejercicioName;
                    // Announces the current exercise's name while moving back to P3.
                    String consoleText = console + pausa ;
                    ttsManager.initQueue(consoleText);
                }
                Intent i = new Intent(M3.this, P3.class);
                startActivity(i);
                // Passing 0, 0 removes the transition animation between steps.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String console = getResources().getString(R.string.pausa);
                    String pausa = ejercicioNext;
                    // Announces the next exercise's name, the same message onCountdownFinish
                    // speaks.
                    String consoleText = console + pausa ;
                    ttsManager.initQueue(consoleText);
                }
                Intent i = new Intent(M3.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; pausing here holds the
                // countdown while it is open.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sharing pauses the countdown; the user resumes it with continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Passes this activity to the speech helper before the first countdown can finish and call
        // it.
        ttsManager.init(this);

        int time = duration * 1000; // convert to milliseconds
        // Initial 40-second countdown; it starts as soon as onCreate runs.
        CountDownTimer timer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int currentValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(currentValue);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        timer.start();
        // Stored so onStop and continue can cancel it later.
        currentTimer = timer;


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after every close so another interstitial is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Requests the first interstitial right away so it may be ready by the time the user
        // exits.
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // Resumes only a countdown that onStop interrupted; one the user paused stays paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and may speak the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Runs only when the countdown is live; marking it paused also makes later ticks cancel,
        // and currentTimer is always set because onCreate starts a timer.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            currentTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish; it always leaves for P4, with whistle and speech each
     * controlled by their own preference.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick may leave a small value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String consoleText = getResources().getString(R.string.pausa) ;
            String pausa = ejercicioNext;
            ttsManager.initQueue(consoleText + pausa);
        }

        Intent i = new Intent(M3.this, P4.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // A new request is built here and the listener is attached after loadAd is called.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user has completed watching the ad and when it's about to return to the app.
            }

        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Forwards the pause to the banner so it stops its own work while the screen is not in
        // front.
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        // Restarts banner work paused in onPause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Dialog asking whether to leave the routine
     */
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog; the instance itself is not stored anywhere.
         */
        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which, like
            // the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            // Closing the dialog only dismisses it; the countdown stays paused until the user
            // presses continue.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens C1ActM4 and finishes this activity. Setting isCanceled stops
                    // its timer so it cannot advance to P4 later.
                    Intent intent = new Intent(getApplicationContext(), C1ActM4.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        // Show the interstitial to non-subscribers
                        mInterstitialAd.show();
                    }
                    // Set before finish so any tick still pending cancels the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismisses only; the user still has to press continue on the main screen to resume
            // the countdown.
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
     * Load a new ad in interstitial
     */
    private void requestNewInterstitial() {

        // Every call builds a fresh request and starts a new load into the same interstitial
        // instance.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest1);
    }


    /**
     * Destroys the banner when the activity ends so its resources are released.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
