/*
 * Runs one timed exercise screen of a workout. It loads an animated GIF from assets, counts down
 * 35 seconds on a progress bar and a seconds label, and when time runs out it moves to P2 with an
 * optional whistle and spoken cue. Most buttons interrupt the exercise by setting the isPaused or
 * isCanceled flags, which every timer checks on each tick before cancelling itself. Resuming
 * builds a fresh timer from timeRemaining, and onStop and onStart pause and resume a running
 * countdown. Subscription flags in a separate preference file decide whether the banner loads and
 * whether leaving shows an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.C7ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.DialogInfoClases7Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by each action that interrupts the exercise. The running timer reads it on every tick
     * and cancels itself, so setting this flag is what stops the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is left, by skipping or by salir. Like isPaused it makes the timer
     * cancel itself, and onStop schedules a resume only while both flags are false.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the screen. continuar starts its new timer
     * from this value, so a resume continues from the last shown time, not the exact moment of the
     * pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running. onStart clears it and
     * resumes through the continuar button.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. The progress formulas divide by duration * 10 to map the
     * remaining milliseconds onto 0..100.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // This pause holds until continuar is pressed; closing the info dialog does not
                // resume the countdown.
                isPaused = true;

                DialogInfoClases7Nivel1 customDialog = new DialogInfoClases7Nivel1 (M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        // Asset file name read below, also passed to the detail screen as the gif extra.
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";
        ejercicioNext = getResources().getString(R.string.z15);

        ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_07);

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view stays without an
        // animation, while the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // These locals are captured by the listener below, so the detail screen receives the
        // values assigned above.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView imageViewEjer1 = findViewById(R.id.ejer1);
        imageViewEjer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video.
                Intent detail= new Intent(M1.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);

                startActivity(detail);
            }
        });

        // The default preferences hold the voz and pito switches, both treated as on when absent.
        // Subscription flags live in the separate PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The exercise length is fixed by parsing this string, giving 35 seconds.
        String time = "35";
        duration = Integer.parseInt(time);

        // Obtener referencia al AdView
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag alone decides between hiding the banner and loading it. The nested
        // checks only set the same GONE visibility again.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isByYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isByYearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref (SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else  {
            // Load the bottom banner ad request.
            setUpBottomBanner();
        }

        ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Starting from timeRemaining instead of the full duration is what makes this a
                // resume rather than a restart.
                long durationMillis = timeRemaining;
                // Inicia el temporizador aquí
                if (countDownTimer != null) {
                    // The old timer is cancelled first so that only one timer drives the label and
                    // can reach onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, so 17,500 ms left displays 17.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350: 35,000 ms left gives progress
                            // 100, and 17,500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detiene el temporizador si isPaused o isCanceled es true
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume cue plays only when the voz switch is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String repeat = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(repeat);
                }
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // The flag alone stops the countdown, because the timer cancels itself on its next
                // tick, within about 100 ms.
                isPaused = true;
            }
        });

        ImageView imageViewLeft = findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina customDialog = new DialogCerrarRutina (M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewRight = findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the timer stops, and so onStop, which runs once P2 covers
                // this screen, does not schedule a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String comenzar = getResources().getString(R.string.pausa);
                    String repeat = ejercicioNext;
                    ttsManager.initQueue(comenzar + repeat);
                }

                // Unlike onCountdownFinish, this path does not call finish(), so this activity
                // stays beneath P2.
                Intent i = new Intent(M1.this, P2.class);
                startActivity(i);
                overridePendingTransition(0,0);
            }
        });

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina customDialog = new DialogCerrarRutina (M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageViewShare= findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text link to the app's store page through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it drains in the reverse direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager is created after the listeners above are attached; they use it only on a
        // click, which can come only after onCreate returns.
        ttsManager = new TTSManager ();
        ttsManager.init(this);

        // 35 * 1000 gives 35,000 ms, ticked every 100 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detiene el temporizador si isPaused o isCanceled es true
                }
            }

            public void onFinish() {

                // Both this initial timer and any timer rebuilt by continuar end here.
                onCountdownFinish();

            }
        }.start();

        // Insertar anuncio intersticial AdMod
        mInterstitialAd = new InterstitialAd (getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading after each close keeps an ad ready for the next time salir shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad can be ready before the user leaves.
        requestNewInterstitial();
    }

    /**
     * Name of the private preference file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built here.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject () {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject () {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key is missing, so a device with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref (String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref (String key, boolean val) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, val);
        editor.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and so does a countdown paused by onStop. If a button or
        // dialog set isPaused, the countdown stays stopped until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs continuar's listener, so the timer is rebuilt from timeRemaining
            // and the spoken resume cue plays.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. Cancelling it here stops it
        // at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Muestra el diálogo de cierre en lugar de volver atrás
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; only salir in the dialog
        // leaves it.
        DialogCerrarRutina customDialog = new DialogCerrarRutina (this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each construction builds and shows a new dialog. The callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog closes on back or on an outside touch, just like the
            // cerrar button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);

            // Closing or cancelling only dismisses the dialog. isPaused stays true, so the
            // countdown stays stopped until continuar is pressed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity. C7ActN1 is then started as the new screen.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C7ActN1.class);
                    startActivity(intent);

                    // The monthly flag alone decides whether the interstitial is shown.
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlySubscribed) {
                        boolean isByYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isByYearlySubscribed) {
                            boolean isYearlySubscribed = getSubscribeItemValueFromPref (SubsActivity.yearlyId);
                            if (isYearlySubscribed) {
                            }
                        }
                    } else  {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as left, so the coming onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Shared end point of every countdown timer: it plays the cues and hands over to P2.
     */
    private void onCountdownFinish() {
        // Forces the bar to empty, whatever value the last tick left on it.
        progressBar.setProgress(0);

        // The whistle plays unless the pito switch is turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String comenzar = getResources().getString(R.string.pausa);
            String repeat = ejercicioNext;
            // Announces the pause cue followed by the next exercise's name.
            ttsManager.initQueue(comenzar + repeat);
        }
        Intent i = new Intent(this, P2.class);

        startActivity(i);
        overridePendingTransition(0,0);

        // Finishing removes this exercise, so back from P2 does not return to a completed
        // countdown.
        finish();
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner () {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)           // An example device ID
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been called. Both of its handlers are empty.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener(){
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

        // Resume the AdView.
        if (mBottomBanner != null) {
            // The banner's lifecycle follows the activity's onResume, onPause and onDestroy calls.
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        // Only the banner is paused here. The countdown keeps running until onStop.
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Called at startup and after each interstitial is closed, each time building a request with
     * the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
