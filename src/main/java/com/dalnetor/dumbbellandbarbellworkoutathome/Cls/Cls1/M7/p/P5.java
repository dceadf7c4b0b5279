/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, and counts down 40 seconds on a progress bar and a seconds label. Pause, info,
 * tutorial, close and share all set the shared isPaused flag, and stepping away sets isCanceled as
 * well. The running CountDownTimer checks both flags on each 100 ms tick and cancels itself once
 * either is set, which leaves timeRemaining at the last ticked value; resuming builds a fresh
 * timer for that value. When the countdown ends, or the user steps back or forward, optional
 * whistle and speech cues play and the screen opens M4 or M5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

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
import android.text.format.DateUtils;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the default
     * preferences below hold the sound settings instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. It does not stop the timer directly: the
     * timer only cancels itself at its next tick after seeing the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen. It stops any running timer at its next tick, and onStop
     * then does not arrange an automatic resume.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused. The resume handler uses it as
     * the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when stepping back and ejercicioName when the countdown ends or
     * when stepping forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //ejercicio
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been stored reads as false, which counts as not subscribed and lets the
     * banner load.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the write is done.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set orientation portrait
        setContentView(R.layout.activity_clase_ejercicio);

        //ejercicio actual
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc =getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=findViewById(R.id.gifImageView);
        // A missing or unreadable asset is ignored, and the GIF view then stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer=findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView img =findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_01);

        // Final copies so the anonymous click listener below can capture them.
        final String title=ejercicioName;
        final  String desc=ejercicioDesc;
        final String gifName=ejercicioGif;
        final String videoId=ejercicioVideo;

        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here lets the timer cancel itself while the detail screen covers this
                // one; the user resumes it with the continue button.
                isPaused=true;
                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo",title);
                i.putExtra("desc",desc);
                i.putExtra("gif",gifName);
                i.putExtra("video",videoId);
                startActivity(i);
            }
        });

        ImageView buttonTut= findViewById(R.id.buttonInfoClases);
        buttonTut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DC1ActM7(P5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // hide ads for subscribers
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

        //aviso interno
        TextView preparate =findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        //progressbar
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds. It is used both for the timer length and as the divisor
        // that scales the progress bar.
        duration=Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visually empties as the remaining time falls.
        progressBar.setRotation(180);
        textView =findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds times 1000 gives a 40000 ms countdown.
        final long ms = duration * DateUtils.SECOND_IN_MILLIS;
        // Ticks every 100 ms. Each tick updates the label and bar, or cancels the timer if the
        // screen was paused or left.
        countDownTimer = new CountDownTimer(ms, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows 39 and the last second of the
                    // countdown shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                    // Dividing by duration * 10 maps the remaining time onto 0 to 100. For
                    // example, 40000 / 400 = 100 at the start and 20000 / 400 = 50 halfway.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to true when the user has never set them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String fullText = ejercicioName;
                    ttsManager.initQueue(fullText);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so M5
                // becomes the root of the back stack.
                finishAffinity();
            }
        }.start();

        //cerra entreno
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own buttons only dismiss it or leave, so after dismissing it the
                // countdown stays paused until continue is pressed.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar =findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the timer is running, so repeated taps cannot start a second timer
                // alongside the first.
                if (!isPaused) {
                    return;
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String fullText=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fullText);
                }
                // Reactivar la animación del GifImageView
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the new timer starts, because that timer's ticks overwrite
                // timeRemaining.
                final long remainingMs = timeRemaining;
                // Resuming starts a new timer for the time left at the last tick. The old timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is only the time
                // that remained.
                countDownTimer = new CountDownTimer(remainingMs, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / DateUtils.SECOND_IN_MILLIS));
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String fullText =ejercicioName;
                            ttsManager.initQueue(fullText);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa =findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GifImageView
                gifImageView.stopAnimation();
                // Establecer isPaused en true para detener el temporizador
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String fullText=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(fullText);
                }
            }
        });

        //ANTERIOR
        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop from arranging an automatic resume for a screen that is
                // being left.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String fullText =ejercicio0Name;
                    ttsManager.initQueue(fullText);
                }
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the finish path, finish() closes only this activity.
                finish();
            }
        });

        //SIGUIENTE
        ImageView siguiente =findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String fullText =ejercicioName;
                    ttsManager.initQueue(fullText);
                }
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //start and stop animations
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start resumeOnStart is still false. After an interrupted stop, the click
        // reuses the continue handler, which acts because onStop set isPaused.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an active countdown is marked for resume. Cancelling here stops the timer at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //backpress
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-workout dialog in its constructor; callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled before finishing keeps onStop from setting up a
                    // resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));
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

    //bottom banner ad
    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device id for test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are left empty, so loading and closing the ad change nothing on this
        // screen.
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
        // The banner is found in onCreate, so it is normally set here. The null check guards the
        // lifecycle forwarding to the AdView, which pauses, resumes and destroys it along with the
        // activity.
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
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}
