/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF and
 * title, counts down 40 seconds with a text readout and a progress bar, then moves to the next
 * screen with an optional whistle and spoken name. The pause, continue, previous, next, info,
 * share and close controls steer the countdown through the shared isPaused and isCanceled flags.
 * Continuing rebuilds the timer from timeRemaining, the value left by the last tick, and onStop
 * and onStart pause and resume a running countdown around the activity leaving view. Banner and
 * interstitial ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered with every ad request built here so that device receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so it must stay
     * the full length even after a resume.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown; each tick checks it and cancels the timer
     * when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only by previous and next, which leave the screen; like isPaused, it makes the next tick
     * cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. Continue restarts the
     * countdown from this value, so it is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;



    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Info button: pauses the GIF and the countdown before opening the info dialog. Nothing
        // here resumes them, so the user resumes with continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(P12.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z22);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif ="z73.gif";
        ejercicioVideo ="CfPpScpPQVc";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the GIF from the app's assets as bytes. If the asset cannot be opened, the view
        // stays empty and setup carries on.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Tints the exercise icon red to mark this step as the active one.
        ImageView img = (ImageView) findViewById(R.id.ejer12);
        img.setImageResource(R.drawable.ic_ejercicios);
        int colorActive = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        img.setColorFilter(colorActive, PorterDuff.Mode.SRC_IN);

        ImageView img1 = (ImageView) findViewById(R.id.image);
        img1.setImageResource(R.drawable.clases_05);

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown, then opens the detail screen with the title, description, GIF file
        // name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P12.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides here. When it is stored true the banner is hidden, and the
        // biyearly and yearly checks are reached only in that case and set the same hidden state.
        // When it is false, the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Get time
        duration = Integer.parseInt("40");

        //Progress Bar
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees makes it drain from the opposite end as the value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is initialised once here and reused by every spoken cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms, with a tick every 100 ms.
        long miliseconds = duration * 1000;

        countDownTimer = new CountDownTimer( miliseconds,100) {
            public void onTick(long millisUntilFinished) {
                // A tick after a pause or a leave cancels the timer instead of updating, so
                // timeRemaining keeps the last running value.
                if (!isPaused && !isCanceled){
                    // Shows whole seconds left, rounded down: 12345 ms shows 12.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));

                    //Convert milliseconds into percentage
                    int progressPercentage = (int) (millisUntilFinished / (duration*10));

                    // The divisor is duration*10 = 400, so 40000 ms gives 100 at the start and
                    // 20000 ms gives 50. The bar runs from 100 down to 0 over the full duration.
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }

            }

            // When time runs out, it plays the optional whistle, speaks this exercise's name if
            // voice is on, and empties the bar. It then opens M12 without animation, and
            // finishAffinity closes this activity and those below it in the task.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Close shows the exit confirmation and pauses the countdown.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Share pauses the countdown, then offers the app's store link as plain text through the
        // system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));


            }


        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Continue optionally speaks a cue, restarts the GIF, clears both flags and starts a fresh
        // timer from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long miliseconds = timeRemaining;

                // Cancels the old timer first so two timers never tick at once. A click while the
                // countdown is already running restarts it from the last tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. Progress still divides
                // by the full duration, so resuming at 20000 ms keeps the bar at 50 instead of
                // refilling it.
                countDownTimer = new CountDownTimer( miliseconds,100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));

                            //Convert milliseconds into percentage
                            int progressPercentage = (int) (millisUntilFinished / (duration*10));

                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the timer itself is cancelled by its next tick, at most 100 ms
        // later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        // Previous marks the countdown cancelled, optionally speaks the earlier exercise's name,
        // opens M11 and finishes only this activity.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView  next = (ImageView)findViewById(R.id.right);
        // Next skips the rest of the countdown and opens M12, the screen onFinish also opens.
        // Unlike onFinish, finish keeps earlier activities in the task.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is built and loaded here but shown only from the exit dialog, for users
        // without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Loading a fresh ad on close keeps one ready for a later show.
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
        // Restarts the GIF whenever the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        // Clears the flag before the click so the resume runs once. The click reuses the continue
        // handler to rebuild the timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user already paused stays paused
        // on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the banner; both listener callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner ad.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows a confirmation dialog as a side effect; callers keep the
     * instance only as an unused local. Dismissing the dialog leaves the countdown paused until
     * the screen's continue control is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it the same way the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit closes this activity and those below it in the task, then opens C5N2E6.
                    // It shows the interstitial only when the monthly flag is false, and marks the
                    // countdown cancelled.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }

            });

            // Continue in the dialog only dismisses it; the countdown stays paused.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            dialog.show();
        }
    }
}
