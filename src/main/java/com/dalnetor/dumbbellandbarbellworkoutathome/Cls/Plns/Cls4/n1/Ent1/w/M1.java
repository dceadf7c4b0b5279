/*
 * Runs one timed exercise step of a workout routine: it shows the exercise title and an animated
 * GIF read from assets, counts down 35 seconds on a text timer and a progress bar, then opens P2
 * when time runs out or the user skips ahead. The play, pause, back, close, info, detail and share
 * controls steer the countdown through the shared isPaused and isCanceled flags, which each 100 ms
 * tick checks before cancelling itself; play builds a fresh timer from timeRemaining. onStop and
 * onStart pause and later resume a running timer through resumeOnStart. Voice prompts go through
 * TTSManager when the "voz" preference is on, and the banner is set up and the interstitial shown
 * only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    // GIF VIEW
    private GifImageView gifImageView;

    // Ejercicio Variables
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, appended to the spoken pause prompt when skipping or when
     * the countdown ends.
     */
    String ejercicioNext;

    // Preference
    private SharedPreferences sharedPref;

    // Timer
    private int duration;
    /**
     * Exercise length in whole seconds; onTick also divides by it to scale the progress bar.
     */
    private TextView textView;
    private ProgressBar progressBar;

    // CountDownTimer
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise (skip or exit dialog) so a live timer cancels itself and
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by onTick; stays 0 until the first tick, and play
     * restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running timer, consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;

    // Text to Speech Manager
    private TTSManager ttsManager = null;

    // Ads
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    // Access Get and Save SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a user with no stored subscription sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemKey) {
        return getPreferenceObject().getBoolean(subscribeItemKey, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemKey, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subscribeItemKey, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only raises isPaused; the timer stops on its next tick and stays
        // stopped until play is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(M1.this);
            }
        });

        // Valores del ejercicio
        ejercicioName = this.getResources().getString(R.string.z88);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z88);
        // Asset file name opened from the assets folder below and also passed to the detail
        // screen.
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";
        ejercicioNext = this.getResources().getString(R.string.z15);

        // ImageView del ejercicio
        ImageView mFeaturedImage = (ImageView) findViewById(R.id.image);
        mFeaturedImage.setImageResource(R.drawable.clases_04);

        // Titulo del ejercicio
        TextView mTextTitle = (TextView) findViewById(R.id.titulo);
        mTextTitle.setText(ejercicioName);

        // Gif View
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is read into memory and handed to the view as bytes; if opening or reading
        // throws IOException it is caught and the screen runs without the animation.
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Detail Activity Information
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // ImageView Ejercicio 1 del ejercicio
        ImageView mEjer1 = (ImageView) findViewById(R.id.ejer1);
        mEjer1.setImageResource(R.drawable.ic_tool_8);

        // Detail Information
        final LinearLayout infoDetail = (LinearLayout) findViewById(R.id.info);

        // Pauses the countdown and opens DetailActCls with the title, description, GIF name and
        // video id under the extras keys "titulo", "desc", "gif" and "video".
        infoDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M1.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Load Set Profile
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Time Exercise
        String dur = "35";
        // "35" parses to 35 seconds, giving a 35000 ms initial countdown below.
        duration = Integer.parseInt(dur);

        // ADS BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Verify from SharedPreferences of User Subscribe
        // If not Subscribe show Ads Else not show Ads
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

        // Bottom Buttons

        // CONTINUAR
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        // Play resumes from timeRemaining with a brand-new timer; the previous one is cancelled
        // first so two timers never tick at once. Example: paused with 20400 ms left, the new
        // timer runs 20400 ms and the text shows 20.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why onTick reaches the field as
                // M1.this.duration.
                long duration = timeRemaining;
                // TIMER
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    public void onTick(long millisUntilFinished) {
                        // detiene el countdown
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // actualizar textview shows how many seconds remaining
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // actualices el progress de progress bar
                            int progress = (int) (millisUntilFinished / (M1.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        // el timer ha llegado al final
                        onCountdownFinish();
                    }
                }.start();
                // Text to Speech Manager
                if (sharedPref.getBoolean("voz", true)) {
                    String start = M1.this.getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but a click can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(start);
                }
            }
        });

        // BOTÓN DE PAUSA PERSONALIZADO
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Text to Speech Manager
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M1.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Unlike play, pause does not cancel the timer directly; the flag stops it on the
                // next tick and timeRemaining keeps the last recorded value.
                isPaused = true;
            }
        });

        // ATRÁS
        ImageView closeContainer = (ImageView) findViewById(R.id.left);
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; the countdown resumes only if the user later
                // presses play.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SIGUIENTE
        ImageView nextContainer = (ImageView) findViewById(R.id.right);
        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // para el temporizador e ir a la siguiente actividad
                isPaused = true;
                isCanceled = true;
                // Text to Speech Manager
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M1.this.getResources().getString(R.string.pausa);
                    String n_ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + n_ejercicio);
                }
                // Siguiente Ejercicio
                Intent n = new Intent(M1.this, P2.class);
                startActivity(n);
                // Passing 0, 0 removes the activity transition animation.
                overridePendingTransition(0, 0);
            }
        });

        // Bottom Buttons Detail Activity and Share

        // X
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown before the share chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                String shareVia = "Share with";
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, shareVia));
            }
        });

        // Progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);

        // Text Timer
        textView = findViewById(R.id.timer);

        // Text to Speech Manager
        ttsManager = new TTSManager();
        // Created before the first countdown starts so voice prompts are ready when the first
        // button is pressed.
        ttsManager.init(this);

        // Timer
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                // detiene el countdown
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // actualizar textview shows how many seconds remaining
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // actualices el progress de progress bar
                    int progress = (int) (millisUntilFinished / (M1.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // el timer ha llegado al final
                onCountdownFinish();
            }
        }.start();

        // Anuncio Interticial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close so the next show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, done even for subscribers; the subscription check applies only where show()
        // is called.
        requestNewInterstitial();
    }

    // Cuando el activity es comenzado
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even while the timer is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play handler, so the countdown restarts from timeRemaining and
            // the "voz" prompt is spoken again.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Cuando el activity es parado
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and flagged for resume; a timer the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Custom Dialog for EXIT
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, then C4N1E1 is started as the new screen.
                    finishAffinity();
                    Intent i = new Intent(M1.this.getApplicationContext(), C4N1E1.class);
                    startActivity(i);
                    // Verify from SharedPreferences of User Subscribe
                    // If not Subscribe show Ads Else not show Ads
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, matching
                        // the banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as left so onStop does not set resumeOnStart.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // ATRAS DIALOG
    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of closing the activity.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // TIMER
    private void onCountdownFinish() {
        // Clears the bar, since the last tick left it at a small positive value.
        progressBar.setProgress(0);
        // "pito" and "voz" both default to true when never set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        // Text to Speech Manager
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = this.getResources().getString(R.string.pausa);
            String n_ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + n_ejercicio);
        }
        // Siguiente Ejercicio
        Intent n = new Intent(this, P2.class);
        startActivity(n);
        overridePendingTransition(0, 0);
        // Removes this step from the back stack so back from P2 does not return to a finished
        // countdown.
        finish();
    }

    // ADS BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded only from the non-subscriber branch in onCreate.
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
        // mBottomBanner is assigned in onCreate even for subscribers, so pause and resume also run
        // on a hidden banner.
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
     * Builds a request with the same test device id and loads the interstitial; called once from
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
