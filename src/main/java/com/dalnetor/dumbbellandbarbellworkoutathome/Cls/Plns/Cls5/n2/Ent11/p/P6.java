/*
 * Runs a 40-second timed exercise screen: it shows an animated GIF from assets, counts down on a
 * progress bar and a text view, and then hands off to M6. onCreate loads the GIF and hides or
 * loads the banner based on a stored subscription flag. It also starts the first countdown and
 * attaches handlers for pause, continue, back, forward, share, info and close. The timers and
 * handlers share isPaused, isCanceled and timeRemaining: pausing only sets a flag, the next tick
 * cancels the timer, and continue starts a new timer from the last recorded remaining time. onStop
 * and onStart reuse that continue path, so leaving the app pauses the countdown and returning
 * resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Identifier passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    /**
     * ejercicioName is spoken on completion and on skipping forward; ejercicio0Name is spoken only
     * when going back to M5.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value, so changing it changes both
     * the start time and the bar.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself on its next tick. isCanceled marks a screen
     * being left, and onStop checks it so such a screen is not set to resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and read once by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags live in the file PREF_FILE opened with mode 0, separate from the default
     * preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handlers that interrupt the exercise stop the GIF and set isPaused; the timer
                // then cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is caught and the screen runs without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        // Values are snapshotted here, so later changes to the fields would not reach the detail
        // screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The nested biyearly and yearly
        // checks only repeat the same hide, so the monthly flag alone decides whether
        // setUpBottomBanner runs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            // The user has purchased the monthly VIP subscribe.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" switch, which gates the whistle, and the "voz"
        // switch, which gates speech; both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40000 ms as the starting time.
        long inicio = duration * 1000;

        countDownTimer = new CountDownTimer(inicio, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A tick that finds the screen paused or canceled cancels this timer.
                // timeRemaining therefore keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 23999 ms shows 23.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms
                    // gives 0; the bar is a percentage of the full 40 seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Plays the whistle and speaks ejercicioName when their switches are on, then
                // opens M6. finishAffinity removes this activity and those below it in the task,
                // so back from M6 does not return here.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String tospeak = ejercicioName;
                    ttsManager.initQueue(tospeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Opens the confirmation dialog and pauses; the dialog decides whether the screen is left.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through a system chooser; the screen is paused first
                // because the chooser covers it.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Also invoked by onStart to resume after onStop. Any existing timer is cancelled before a
        // new one is created, so two timers never update the same views. The new timer starts from
        // timeRemaining: paused at 23400 ms, it restarts at 23400 and shows 23.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String tospeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tospeak);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long inicio = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(inicio, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, not by the restarted
                            // length, so the bar continues from where it stopped instead of
                            // jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same completion path as the first timer: whistle, spoken name, then M6
                        // with the task cleared.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tospeak = ejercicioName;
                            ttsManager.initQueue(tospeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag, and the timer cancels itself on the next tick. timeRemaining
        // is kept for continue.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tospeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tospeak);
                }

            }
        });

        // Going back sets both flags so a pending tick cancels the timer, then opens M5. finish()
        // closes only this activity, unlike the finishAffinity used on completion.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tospeak = ejercicio0Name;
                    ttsManager.initQueue(tospeak);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward opens M6 the same way and speaks ejercicioName, as the completion path
        // does.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tospeak = ejercicioName;
                    ttsManager.initQueue(tospeak);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The interstitial is loaded here and requested again in onAdClosed, so a new ad is
        // fetched after each one is dismissed; it is shown only from the exit dialog.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate; resumeOnStart is false then, so only the animation
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, which also speaks its resume phrase if
            // voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a screen the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels immediately instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it shows the same confirmation dialog as the close button and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each constructor call builds and shows a new dialog with no reference kept. Dismissing it
     * leaves the countdown paused until continue is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            final Window window = dialog.getWindow();
            // A transparent window background means only the layout's own drawing is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit finishes the task affinity and opens C5N2E11. It shows the interstitial unless
            // the monthly flag is set, so only that flag decides whether the ad appears.
            // isCanceled is set last, so the timer stops on its next tick.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The user has purchased the monthly VIP subscription.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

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
     * Builds a request that marks DEVICE_ID as a test device and loads it into the single
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Assigned in onCreate. Subscribers get it hidden and never call loadAd on it.
     */
    private AdView mBottomBanner;
    /**
     * Called only when the monthly flag is false and loads one banner request. Both listener
     * overrides are empty, so load and close events trigger nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest1);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards lifecycle forwarding; resume, pause and destroy reach the banner
        // even when it is hidden for subscribers.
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
}
