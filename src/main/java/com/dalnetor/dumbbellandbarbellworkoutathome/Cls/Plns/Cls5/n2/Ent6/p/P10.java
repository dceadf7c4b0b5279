/*
 * Runs one timed exercise step: it shows the exercise name and an asset GIF, then counts down 40
 * seconds on a text view and a progress bar. When the countdown ends it plays a whistle and speaks
 * the name, each only if the matching default preference allows it, then opens M10 and clears this
 * task. The buttons, the lifecycle callbacks and the timer callbacks coordinate through shared
 * fields. isPaused and isCanceled make the next tick cancel the timer, timeRemaining holds the
 * point to resume from, and resumeOnStart carries an interrupted run across onStop and onStart.
 * The bottom banner is loaded unless a stored monthly subscription flag is true, and the exit
 * dialog shows an interstitial under the same condition.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription booleans. This file is separate
     * from the default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is used both for the millisecond total and for the progress
     * scaling.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close, back and onStop; while it is true, the next tick cancels
     * the timer.
     */
    private boolean isPaused = false;
    /**
     * Set by navigation and exit so that a running timer stops and onStop does not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last handled tick. It stays 0 until the first tick stores a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(P10.PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false, so a device with no stored purchase is treated as
        // unsubscribed.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before it returns.
        editor.putBoolean(key, value).commit();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Lays out the screen and wires every button, then starts the first countdown immediately.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the info dialog pauses the step; only the continuar button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno6(P10.this);
            }
        });

        // ejercicio0Name is spoken when moving left; ejercicioName is spoken on finish and when
        // moving right.
        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF simply stays blank.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer10 icon red with SRC_IN, so the icon's shape takes the solid color.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // These finals snapshot the values for the click listener that opens DetailActCls.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P10.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // When the monthly flag is true the banner is hidden, whatever the biyearly and yearly
        // flags hold; when it is false the banner is loaded.
        if (!isMonthly) {
            setUpBottomBanner();
        } else {
            // item is purchased
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences supply "pito" and "voz", and both read as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar so that it drains in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        long milisegundos = duration * 1000;
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @SuppressLint({"ResourceAsColor"})
            public void onTick(long millisUntilFinished) {


                // Pausing is cooperative. Buttons only set flags, and the next tick cancels the
                // timer, so the display and timeRemaining freeze at the last values shown.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value, so 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // ms / (duration * 10) = ms / 400, which gives 100 at 40000 ms, 50 at 20000 ms
                    // and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true )) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true )) {
                    String speek = ejercicioName;
                    ttsManager.initQueue(speek);
                }
                progressBar.setProgress(0);

                // finishAffinity removes this activity and those below it in the task, so backing
                // out of M10 does not return here.
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                // Passing 0 for both animations makes the switch instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //CERRAR
        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The confirmation dialog opens and the step pauses until the user continues or
                // exits.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //SHARE
        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the step; the countdown resumes only through continuar.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //CONTINUAR
        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true )) {
                    String speek = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speek);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last stored tick. With 20000 ms left, the new timer again
                // starts at progress 50, because progress is still scaled by the full duration.
                long milisegundos = timeRemaining;
                // The old timer is cancelled first. Otherwise, with isPaused now false, both
                // timers would drive the display and both would run onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundos, 100) {

                    @SuppressLint({"ResourceAsColor"})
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true )) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speek = ejercicioName;
                            ttsManager.initQueue(speek);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(P10.this, M10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });
        //PAUSE
        ImageView buttonpause = findViewById(R.id.pausa);
        // Pause only sets the flag, so the running timer cancels itself at its next tick.
        buttonpause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true )) {
                    String speek = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speek);
                }
            }
        });

        //IR IZQUIERDA
        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume.
                // finish() leaves the earlier activities in place, unlike onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )) {
                    String speek = ejercicio0Name;
                    ttsManager.initQueue(speek);
                }
                Intent i = new Intent(P10.this, M9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //IR DERECHA
        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true )) {
                    String speek = ejercicioName;
                    ttsManager.initQueue(speek);
                }
                Intent i = new Intent(P10.this, M10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is built on the application context with the ad unit id taken from
        // resources.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so one can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop start and stop the gif. onStop also pauses a running countdown, which
        // resumes here; a countdown the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continuar path, which also speaks sn_weiter when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once instead of waiting for a tick, so it does not keep
            // running while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the same confirmation dialog instead of closing the activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @SuppressLint("RestrictedApi")
    private void requestNewInterstitial() {
        // A new request is built for every load, each with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @SuppressLint("RestrictedApi")
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd, and both of its callbacks do nothing.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                // Called when an ad is loaded.
            }

            public void onAdClosed() {
                // Called when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout that has no banner view; the calls forward the activity
        // lifecycle to the AdView.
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
     * A non-static inner class, so its buttons can reach the enclosing activity's methods, the
     * interstitial and isCanceled.
     */
    private class DialogCerrarRutina {//Cerrar
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clears the task and opens C5N2E6. The interstitial is shown only when the
                    // monthly flag is false, and isCanceled is then set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));
                    boolean isMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (!isMonthly) {
                        mInterstitialAd.show();
                    } else {
                        // item is purchased
                        boolean isBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiyearly) {
                            boolean isYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    isCanceled = true;
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing here leaves the countdown paused; the continuar button on the
                    // screen resumes it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
