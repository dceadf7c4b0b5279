/*
 * Runs one timed exercise step of a workout. It shows a looping GIF from the app's assets, a
 * 45-second countdown with a draining progress bar and a seconds counter, and optional spoken cues
 * and a whistle. Pause, info, share, close and back set the shared isPaused flag, and previous,
 * next and exit also set isCanceled. Each countdown tick checks these flags and cancels its timer
 * when either is set, and resume builds a new timer from timeRemaining. When the countdown ends or
 * next or previous is tapped, the screen starts P6 or P5 and finishes itself. Subscription flags
 * in a private preference file decide whether the banner and the exit interstitial are shown,
 * while the voice and whistle switches come from default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * onCreate must wire the views, the TTS manager and the first timer before any click handler or
 * onStart runs, because those use gifImageView, ttsManager and countDownTimer without null checks.
 */
public class M5 extends AppCompatActivity {

    /**
     * This is created in onCreate before the first timer, and every voice cue speaks through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences hold the "voz" and "pito" switches. The subscription flags live in
     * PREF_FILE instead.
     */
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds. It also scales the progress bar divisor, so it must stay above zero.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every action that leaves or covers the step sets this flag. The running timer sees it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Previous, next and exit set this flag. Only the resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and resume restarts from here. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was running. onStart then resumes only that case and
     * leaves a pause the user chose alone.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Mode 0 is MODE_PRIVATE, and the named file is looked up again on every call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the file is saved.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pantalla vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Info Ejercicios de la Clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // This only pauses. Closing the info dialog does not restart the step, so the user must
        // tap resume.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausamos Gif
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno9(M5.this);
            }
        });

        // Titulo del Ejercicio
        ejercicioName = "" + getResources().getString(R.string.z38);
        // Desc del Ejercicio
        ejercicioDesc = "" + getResources().getString(R.string.Desc_z38);
        // Gif del Ejercicio
        ejercicioGif = "z38.gif";
        // Video del Ejercicio
        ejercicioVideo = "8XToAM3I8YE";
        // Siguiente Ejercicio Titulo
        ejercicioNext = "" + getResources().getString(R.string.z73);

        // Ocultar elementos del Array
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the layout's ejer11 to ejer15 views on this screen.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Load the GIF into the GifImageView
        try {
            // The whole asset is read into memory because the view takes a byte array. If the
            // asset can't be opened, the IOException is swallowed and the view stays blank while
            // the timer still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous listener below capture these values.
        final String titulo_ejer = ejercicioName;
        final String desc_ejer = ejercicioDesc;
        final String gif_ejer = ejercicioGif;
        final String vid_ejer = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Pausamos Gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this,
                        DetailActCls.class);
                // The detail screen must read the title, description, GIF asset name and video id
                // under these same keys.
                intent.putExtra("titulo", titulo_ejer);
                intent.putExtra("desc", desc_ejer);
                intent.putExtra("gif", gif_ejer);
                intent.putExtra("video", vid_ejer);
                M5.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tiempo = "45";
        // Parses to 45, so the first timer runs 45000 ms.
        duration = Integer.parseInt(tiempo);

        // Setup the Bottom Sticky Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and
        // when it is false the banner loads; the nested checks only hide it again.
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

        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Both flags are cleared first, otherwise the new timer's ticks would cancel it at
                // once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last saved remaining time with 100 ms ticks. For example, if
                // the step was paused with 20300 ms left, the new timer counts down 20300 ms and
                // the counter resumes at 20.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 44999 ms shows 44.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time to the range 0 to 100. With duration 45 the
                            // divisor is 450, so 45000 ms gives 100 and 22500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining for later use
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Stops this timer on the first tick after a pause or cancel.
                            // timeRemaining keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                 // The "voz" switch counts as on when it was never set.
                 if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                // The timer is not cancelled here. It stops itself on its next tick, at most 100
                // ms later.
                isPaused = true;
            }
        });

        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel itself on its next tick.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    // The cue is followed by this step's own name, taken from ejercicioName.
                    String ejercicioPrev = ejercicioName;
                    ttsManager.initQueue(msg + ejercicioPrev);
                }
                Intent intent = new Intent(M5.this, P5.class);
                M5.this.startActivity(intent);
                // Zero animations make the switch look instant, and finish removes this step from
                // the back stack.
                overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String ejercicioNxt = ejercicioNext;
                    ttsManager.initQueue(msg + ejercicioNxt);
                }
                Intent intent = new Intent(M5.this, P6.class);
                M5.this.startActivity(intent);
                overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });

        // Rutina Dialog
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is shown first and then the step is paused. Dismissing the dialog
                // leaves the step paused.
                new DialogCerrarRutina(M5.this);
                // Pausamos Gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share App
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausamos Gif
                gifImageView.stopAnimation();
                isPaused = true;
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // Shares a plain-text link to the app through the system chooser. The step stays
                // paused when the user comes back.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Setup the ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it drains from the other side as progress
        // falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Setting the TTS
        ttsManager = new TTSManager();
        // This must come before the first timer, because the timer's finish and the click handlers
        // speak through it.
        ttsManager.init(this);

        // Setup the timer
        long millisInFuture = duration * 1000; // convert seconds to milliseconds
        // 45 × 1000 = 45000 ms, with 100 ms ticks. The tick logic matches the resume timer's, so a
        // change to one belongs in the other.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Save the time remaining for later use
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad is built with the application context. It is shown later, and only from the exit
        // dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so a fresh ad is ready for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Ad was just closed
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    protected void onStart() {
        super.onStart();
        // Reanudamos Gif
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the same handler as the resume button, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and remembered. If it was already paused or cancelled,
        // onStart leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Pausamos Gif
        gifImageView.stopAnimation();
    }

    // Rutina Dialog
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the exit dialog, so creating an instance is all a
         * caller needs to do.
         */
        @SuppressLint("WrongConstant")
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog the same way the close and
            // continue buttons do, and the step stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Dialogo Info Custom
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCntnr = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the plan overview, then shows the interstitial only when the monthly
                    // flag is false, and finally finishes this step.
                    Intent intent = new Intent(M5.this.getApplicationContext(), C5N3E9.class);
                    M5.this.startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // The step is marked cancelled before finishing, so a still-running timer
                    // cancels itself on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCntnr.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Rutina Dialog
        new DialogCerrarRutina(this);
        // Pausamos Gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("SetTextI18n")
    private void onCountdownFinish() {
        // Runs when the countdown ends. It empties the bar, plays the whistle if "pito" is on
        // (default on), announces the next step and moves to P6, just as the next button does.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String ejercicioNxt = ejercicioNext;
            ttsManager.initQueue(msg + ejercicioNxt);
        }
        Intent intent = new Intent(M5.this, P6.class);
        M5.this.startActivity(intent);
        overridePendingTransition(0, 0);
        M5.this.finish();
    }

    @SuppressLint("HardwareIds")
    private void setUpBottomBanner() {
        // Each request registers the fixed DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and its callbacks do nothing.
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
        // Passes the screen's lifecycle on to the banner. The banner is looked up in onCreate even
        // when it is hidden, so these calls also run for subscribers.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        // Destroying the banner releases the resources it holds.
        super.onDestroy();
        // Destroy the AdView to prevent memory leak.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    @SuppressLint("HardwareIds")
    private void requestNewInterstitial() {
        // Builds a fresh request on each call. It runs once from onCreate and again after each ad
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
