/*
 * Runs one timed exercise step of a workout routine. It shows the exercise title and a looping
 * GIF, counts down 35 seconds with a text readout and a progress bar, and then moves on to M2. The
 * countdown state is shared: the pause, info, share, close and navigation handlers set isPaused or
 * isCanceled. The running timer then cancels itself on its next tick, leaving the last remaining
 * time in timeRemaining, and the continue handler builds a new timer from that value. Banner and
 * interstitial ads are shown only while the monthly subscription flag stored in preferences is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each handler that interrupts or leaves the step sets isPaused first, so the countdown stops at
 * its next tick and does not keep running behind a dialog or another screen.
 */
public class P2 extends AppCompatActivity {
    /**
     * Private preferences file that holds the subscription flags read below; mode 0 passed to
     * getSharedPreferences is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Sent as the test device id with both AdRequests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Opens a fresh editor on the same file on each call; its changes take effect only when commit
     * or apply is called on that editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }
    /**
     * A key that was never written reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously before returning, so a read right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /*
     *
     *
     * Contador
     *
     *
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, truncated: 17,900 ms left displays 17.
     */
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Step length in seconds, also used as the progress divisor base, so the bar stays scaled from
     * 0 to 100 if this value changes.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Checked on every tick; once it is set, the current timer cancels itself at the next tick,
     * within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left through back, next or the exit dialog; onStop does not schedule a
     * resume for a canceled step.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a normal tick; the continue handler restarts from it.
     * It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halts a running countdown, so onStart resumes the step once and
     * then clears the flag.
     */
    private boolean resumeOnStart = false;
    /*
     *
     *
     * Gif view
     *
     *
     */
    private GifImageView gifImageView;
    /**
     * Spoken when the countdown finishes and when skipping ahead to M2.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when going back to M1.
     */
    String ejercicio0Name;

    /**
     * Sets up the views, loads the GIF, starts the first countdown and prepares the interstitial;
     * every listener created here works on the shared fields above.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*
         *
         *
         * Infor desde el dialogs
         *
         *
         */
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is built with this activity as context and no reference is
                // kept; the step stays paused until the continue button is pressed.
                DialogInfoClases5Nivel3Entreno11 dialogInfoClases = new DialogInfoClases5Nivel3Entreno11(P2.this);
            }
        });

        /*
         *
         *
         * Infor del Ejercicio
         *
         *
         */
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        // Asset file name used both to load the GIF here and as the gif extra sent to
        // DetailActCls.
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view; if opening or reading fails, the
        // exception is ignored and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opens the detail screen with the four exercise values as extras named titulo, desc, gif
        // and video, pausing the step first so it doesn't run down behind that screen.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /*
         *
         *
         * Publicidad
         *
         *
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden,
        // otherwise a banner ad is requested.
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

        /*
         *
         *
         * SeekBar y Contdown
         *
         *
         */
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length of 35 seconds.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35,000 ms, counted down in 100 ms ticks.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // When either flag is set, the timer calls cancel on itself instead of updating,
                // so timeRemaining keeps the value from the last normal tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining ms onto 0–100. duration * 10 is 350, so 35,000 ms gives
                    // 100 and 17,500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // At zero the whistle and the spoken exercise name depend on the default preferences
            // "pito" and "voz", which count as on when unset. M2 then starts with no transition,
            // and finishAffinity closes this activity along with those below it in the task that
            // share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        /*
         *
         *
         * CLICK CLOSE BUTTON
         *
         *
         */
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation while the step pauses; leaving the dialog without
                // exiting does not restart the countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

                /*
         *
         *
         * CLICK SHARE BUTTON
         *
         *
         */
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        /*
         *
         *
         * CLICK CONTINUAR RUTINA
         *
         *
         */
        ImageView imageContinuar = findViewById(R.id.continuar);
        // Announces the resume cue, clears both flags, cancels any previous timer and starts a new
        // one for timeRemaining ms. Progress still divides by the full duration, so the bar
        // continues from where it stopped: 20,000 ms left gives 57.
        imageContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled so the new timer starts from the last
                // recorded tick.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer in onCreate; a change to
                // one has to be repeated in the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /*
         *
         *
         * CLICK PAUSA
         *
         *
         */
        ImageView imagePausa = findViewById(R.id.pausa);
        imagePausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only stops the GIF and sets the flag; the timer object cancels itself on
                // its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
        /*
         *
         *
         * CLICK BACK
         *
         *
         */
        ImageView bacK = findViewById(R.id.left);
        bacK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the step canceled so onStop won't schedule a resume, announces
                // ejercicio0Name, opens M1 and finishes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
                /*
         *
         *
         * CLICK SIGUIENTE
         *
         *
         */
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to M2 the same way, announcing ejercicioName and finishing only this
                // activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
        /*
         *
         *
         * Interstitial
         *
         *
         */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is built on the application context with the ad unit id taken from
        // string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested after each close, so one can be loaded before the exit dialog
        // shows the next one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /*
     *
     *
     * GIF METHODS
     *
     *
     */
    @Override
    protected void onStart() {
        // The GIF restarts on every start. If onStop halted a running countdown, a programmatic
        // click on the continue button rebuilds the timer from timeRemaining and also plays its
        // spoken cue. On the first start resumeOnStart is still false, so the countdown started in
        // onCreate is left alone.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume; a step the user paused
        // stays paused after returning to the app.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /*
     *
     *
     * Dialog CERRAR RUTINA
     *
     *
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed, with no title and a
         * transparent window background. The close icon and the continue button only dismiss it;
         * neither restarts the countdown.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView cerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button contunuar = dialog.findViewById(R.id.buttonContinuar);
            cerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this activity and those below it that share its affinity, reopens
                    // C5N3E11 and shows the interstitial unless the monthly flag is set.
                    // isCanceled is set so a later onStop does not schedule a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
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
            contunuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        // The system back press opens the same exit confirmation instead of finishing the
        // activity, and it pauses the step.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*
     *
     *
     * Publicidad
     *
     *
     */
    private void requestNewInterstitial() {
        // Each call starts loading one new interstitial ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads one banner ad and attaches a listener whose callbacks do nothing.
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
    @Override
    public void onResume() {
        // The activity's resume, pause and destroy are passed on to the banner so its ad activity
        // follows the screen's lifecycle.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
