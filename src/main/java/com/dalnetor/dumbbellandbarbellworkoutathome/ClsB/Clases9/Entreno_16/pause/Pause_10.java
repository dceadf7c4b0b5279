/*
 * Runs a 60-second countdown screen before the exercise named by barra_m7_14, with its GIF, pause,
 * continue, previous, next, info, share and exit controls, and shows ads when the monthly
 * subscription flag is false. The controls work through shared state: isPaused or isCanceled make
 * the next timer tick cancel that timer, while timeRemaining records the last running tick so
 * continue can build a fresh timer from it. When the count ends it may whistle and speak, then
 * opens MainActivity10 and calls finishAffinity. onStop and onStart pause and resume by reusing
 * the continue button, and the banner view follows the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * ejercicioName is this screen's title and spoken cue, ejercicio0Name is spoken when going
     * back, and ejercicioGif is the asset file; all are set once in onCreate.
     */
    String ejercicioName, ejercicio0Name, ejercicioGif;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; onCreate sets 60 and both timers use it to scale the progress
     * bar.
     */
    private int duration;

    private SharedPreferences sharedPref;

    String ejercicioDesc, ejercicioVideo;

    private TTSManager ttsManager = null;
    /**
     * Read by every tick: if either flag is true the running timer cancels itself. isCanceled also
     * marks the screen as being left, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;

    /**
     * Private preferences file holding purchase flags, separate from the default preferences that
     * hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Absent keys read as false, so a SKU counts as purchased only once true has been stored for
     * it.
     */
    public boolean getSubscribeItemValueFromPref(String skuName) {
        return getPreferenceObject().getBoolean(skuName, false);
    }

    /**
     * commit() writes synchronously, so the flag is persisted before this method returns.
     */
    public void saveSubscribeItemValueToPref(String skuName, boolean isPurchased) {
        getPreferenceEditObject().putBoolean(skuName, isPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation locked, rotating the device does not recreate the activity, which
        // would rebuild the timer from the full 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        String ejercicio0Name = getResources().getString(R.string.barra_m7_7);
        this.ejercicio0Name = ejercicio0Name;
        String ejercicioName = getResources().getString(R.string.barra_m7_14);
        this.ejercicioName = ejercicioName;
        String ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        this.ejercicioDesc = ejercicioDesc;
        String ejercicioGif = "barra_m7_14.gif";
        this.ejercicioGif = ejercicioGif;
        // Passed unchanged to DetailActCls as the "video" extra.
        String ejercicioVideo = "kP3lsV51r_w";
        this.ejercicioVideo = ejercicioVideo;

        final TextView ejer = findViewById(R.id.titulo);
        ejer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the GIF view stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer00 = findViewById(R.id.ejer10);
        ejer00.setImageResource(R.drawable.ic_ejercicios);
        ejer00.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageEjer = findViewById(R.id.image);
        imageEjer.setImageResource(R.drawable.clases_b_09);

        // Local copies captured by the listener and sent to DetailActCls as the extras titulo,
        // desc, gif and video.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isPaused is already true when this activity stops for the detail screen, so
                // onStop sets no resume, and coming back leaves the countdown paused until
                // continuar is tapped.
                isPaused = true;
                Intent detail = new Intent(Pause_10.this, DetailActCls.class);
                detail.putExtra("titulo",titulo);
                detail.putExtra("desc",desc);
                detail.putExtra("gif",gif);
                detail.putExtra("video",video);
                startActivity(detail);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, otherwise a banner
        // ad is requested.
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

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences hold "pito", which gates the whistle, and "voz", which gates speech;
        // both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String string = "60";
        duration = Integer.parseInt(string);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 gives 60000 ms. This local shadows the field, which stays 0 until the first
        // tick stores a value.
        long timeRemaining = duration * 1000;

        ImageView info01 = findViewById(R.id.buttonInfoClases);
        info01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown is paused beforehand and nothing
                // in the dialog resumes it.
                DialogInfoClase9Entreno4 alert = new DialogInfoClase9Entreno4(Pause_10.this);
            }
        });

        // Pausing never stops the timer directly: the next tick sees a flag and cancels without
        // touching timeRemaining.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms displays 59 and the final second
                    // displays 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress is ms left / (duration × 10). With duration 60 the divisor is 600,
                    // so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0: a percentage
                    // that falls as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    Pause_10.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Whistle and speech are independent settings, and the spoken text is this
                // screen's title.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity. MainActivity10 was started above it and stays open, and back from
                // it does not return here.
                finishAffinity();
            }
        }.start();

        // The exit icon and the back key both pause without canceling, so dismissing the exit
        // dialog leaves the countdown paused.
        ImageView close02 = findViewById(R.id.buttonClose);
        close02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina alert = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shiare = findViewById(R.id.buttonShare);
        shiare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first and sends a fixed plain-text message through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Continue speaks the resume cue, restarts the GIF, clears both flags and replaces
                // any existing timer; canceling the old one first keeps two timers from writing to
                // the same views.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This reads the field, not the initial 60000 ms. For example, paused at 42300 ms,
                // the new timer starts from 42300 ms with the bar at 42300 / 600 = 70.
                long timeRemaining = Pause_10.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body repeats the first timer's onTick and onFinish, so a change to one must
                // be made in both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_10.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last unpaused value.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Going back cancels the countdown, speaks ejercicio0Name and opens MainActivity9.
        // finish() closes only this screen, unlike the finishAffinity used when the countdown
        // ends.
        ImageView axis_left = findViewById(R.id.left);
        axis_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping ahead opens MainActivity10 with the same spoken cue as the natural end, but
        // without the whistle and with finish() instead of finishAffinity().
        ImageView axis_right = findViewById(R.id.right);
        axis_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is requested at start and re-requested whenever one is closed. The exit
        // dialog's Salir button shows it when the monthly flag is false.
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
     * This also runs on first start, when resumeOnStart is false and only the GIF starts. After
     * onStop has interrupted a running countdown, it clears the flag and simulates a tap on
     * continuar, which rebuilds the timer from timeRemaining and speaks the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that was actually running is marked for resume; one the user paused, or one
     * canceled by leaving, stays as it is on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit dialog and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina alert01 = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class so its buttons can reach the activity's flags, preference helpers,
     * interstitial and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Salir opens Clase9ActivityEntreno16, shows the interstitial only when the monthly
            // flag is false, marks the countdown canceled and closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(),Clase9ActivityEntreno16.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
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

            // This button only dismisses the dialog; resuming the countdown still needs the
            // screen's own continuar button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds a request that includes the DEVICE_ID test-device setting; it is called once in
     * onCreate and again each time an interstitial closes.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false; the attached listener methods have
     * empty bodies.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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
        // The banner's resume, pause and destroy calls follow the activity's own lifecycle; the
        // null checks skip them if no banner view was assigned.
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
