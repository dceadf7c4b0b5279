/*
 * Runs one timed exercise of a workout circuit: a looping GIF from assets, a 35-second countdown
 * shown as seconds and as a progress bar, and spoken cues through TTSManager when the "voz"
 * preference is on. A CountDownTimer ticks every 100 ms while the shared isPaused and isCanceled
 * flags are both false, and cancels itself on the first tick where either is set. timeRemaining
 * keeps the last running tick's value so the continue button can start a fresh timer from that
 * point. The countdown's end or the right button opens Pause_14, the left button opens Pause_13,
 * and the exit dialog opens ClaseB_15Activity; each of these paths finishes this activity.
 * Subscription flags kept in a private preference file decide whether the banner loads and whether
 * the interstitial is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Added to both the banner request and the interstitial request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate. The name, description, GIF asset and video id are forwarded to
     * DetailActCls, and ejercicioNext is spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Both flags are polled by onTick, so setting either one stops the timer within one 100 ms
     * tick. isCanceled is set only on the paths that leave the screen, while isPaused is also set
     * by pause, info, share, close and back.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick. It starts at 0 and is the length of the timer
     * that the continue button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this only when the timer was running, so onStart resumes automatically in that
     * case and not after a user pause.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used only to scale the progress bar.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * This file is separate from the default preferences and holds the subscription flags, keyed
     * by the ids in SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean subscribed) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(id, subscribed).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_4);
        ejercicioGif = "barra_m3_4.gif";
        ejercicioVideo = "QTMg2_gVyXU";
        // ejercicioNext reads the same string resource as ejercicioName, so the "next" cue speaks
        // this exercise's name.
        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory. If the asset cannot be opened, the exception is
        // swallowed and the view is left without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

                // Final copies so the anonymous click listener below can capture them.
                final String titulo = ejercicioName;
                final String desc = ejercicioDesc;
                final String gif = ejercicioGif;
                final String video = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer stays stopped after returning from the detail screen. Because isPaused
                // is already true, onStop does not mark a resume, although onStart still restarts
                // the GIF.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent in = new Intent(MainActivity13.this, DetailActCls.class);
                in.putExtra("titulo", titulo);
                in.putExtra("desc", desc);
                in.putExtra("gif", gif);
                in.putExtra("video", video);
                startActivity(in);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a constant, giving 35.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Constructing the dialog shows it, and the instance is not kept.
                new DialogInfoClase15(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden and the nested
        // checks hide it again; when it is false the banner loads whatever the other flags hold.
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reanuda el gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets the flags, which stop this timer from inside on its
                        // next tick, within 100 ms, and timeRemaining keeps the last value seen
                        // while running.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 12345 ms shows 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50, and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                // Read from the default preferences; an absent key counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseRutine = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pauseRutine);
                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the flag stops the timer. It cancels itself on its next tick, and
                // timeRemaining keeps the position for the continue button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseRutine = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseRutine);
                }

                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the running timer cancels itself on its next tick instead
                // of carrying on after this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseRutine = getResources().getString(R.string.pausa);
                    String nombreEjercicio = ejercicioName;
                    // The pause phrase and the name are joined with no separator added.
                    ttsManager.initQueue(pauseRutine + nombreEjercicio);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                // Zero resources turn off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This is the same leaving sequence as the left button, but it speaks
                // ejercicioNext and opens Pause_14, the screen the countdown's end also opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseRutine = getResources().getString(R.string.pausa);
                    String ejercicioSig = ejercicioNext;
                    ttsManager.initQueue(pauseRutine + ejercicioSig);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's own continue button only dismisses it, so the timer stays paused
                // until the screen's continue button is pressed.
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text send intent goes through the system chooser, and the timer remains
                // paused on return.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so as progress shrinks it drains toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so it exists before any click handler that calls
        // initQueue can run.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // Inicia el primer Contador
        int tiempoSeg = Integer.parseInt("35");
        // 35 seconds become 35000 ms.
        final long startTime = tiempoSeg * 1000;

        // This uses the same tick logic as the continue button's timer, so a change to the scaling
        // or the flags must be made in both.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // Inicia el intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new ad is requested after each close so a later show has one loaded.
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
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue programmatically rebuilds the timer from timeRemaining and speaks
            // the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same confirmation dialog as the close button
        // and pauses.
        new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // The bar is cleared because the last tick can leave it above 0.
        progressBar.setProgress(0);

        // "pito" defaults to on, and the whistle plays before the voice cue.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pauseRutine = getResources().getString(R.string.pausa);
            String nombreEjercicio = ejercicioNext;

            ttsManager.initQueue(pauseRutine + nombreEjercicio);
        }

        // This is the same destination as the right button.
        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // Built only when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)       // Test
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // also reach a hidden banner.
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
     * Called once from onCreate and again after each interstitial closes.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)       // Test
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

        /**
         * An inner class, so its handlers can read the activity's fields and call finish directly.
         */
        private class DialogCerrarRutina {
            private DialogCerrarRutina(Context context){
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                // A transparent window background lets the layout's own shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView closePop = dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

                closePop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Exit path: opens ClaseB_15Activity, shows the interstitial when the monthly flag
                // is false, then finishes.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));

                        // As with the banner, only the monthly flag decides. The nested branches
                        // are empty.
                        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))) {
                            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                                }
                            }
                        } else {
                            // Show the ad
                            mInterstitialAd.show();

                        }
                        // Blocks any further ticks, and together with isPaused keeps onStop from
                        // marking a resume.
                        isCanceled = true;

                        dialog.dismiss();
                        finish();
                    }
                });

                // Only closes the dialog; the timer stays paused until the screen's continue
                // button is pressed.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

}
