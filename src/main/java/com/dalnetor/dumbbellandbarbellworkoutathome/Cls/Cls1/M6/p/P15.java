/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a GIF
 * loaded from assets, then counts down 40 seconds on a progress bar and a seconds label. When the
 * countdown ends it plays an optional whistle and spoken cue and opens the next screen. The pause,
 * info, close, share, previous and next controls all work through the shared isPaused and
 * isCanceled flags, which each timer's onTick checks. Resume builds a fresh timer from
 * timeRemaining, and onStop and onStart use resumeOnStart to pause and later resume a running
 * countdown. A bottom ad banner is loaded only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.C1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.DC1ActM6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Private preference file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref. It is separate from the default preferences in sharedPref,
     * which hold the sound and voice toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName;
    /**
     * Spoken when the user goes to the previous screen, while ejercicioName is spoken when the
     * countdown finishes or the user goes to the next screen.
     */
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets the total milliseconds and also the divisor that turns
     * remaining milliseconds into a percentage.
     */
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, close, share and back actions. Only the resume click clears it.
     */
    private boolean isPaused = false;
    /**
     * Set only when the user leaves the screen (previous, next or the exit button in the dialog).
     * It keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running timer, and the starting point of the next resume.
     * It stays 0 until the first tick.
     */
    private long timeRemaining;
    private CountDownTimer timer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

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
     * Returns false for a missing key, so a key that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle planes) {

        super.onCreate(planes);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z101);
        ejercicioName = getResources().getString(R.string.z105);
        ejercicioDesc = getResources().getString(R.string.Desc_z105);
        ejercicioGif = "z105.gif";
        ejercicioVideo = "Yas0kF33MVE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try{
            // If the asset can't be read, the IOException is swallowed and the GIF view stays
            // empty, but the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ignore){}

        ImageView imagen = findViewById(R.id.ejer15);
        imagen.setImageResource(R.drawable.ic_ejercicios);
        imagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // The info listener captures these copies, so its extras carry the values set just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means onStop won't schedule an
                // auto-resume. On return the countdown stays paused until resume is pressed.
                isPaused = true;
                Intent i = new Intent(P15.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag chooses the branch: true hides the banner and false loads an ad.
        // The nested checks run only when the banner is already hidden.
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

        TextView texto = (TextView) findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) toggles are read from here, and both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so totalMs below is 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it shrinks from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Every spoken cue below goes through initQueue on this manager.
        ttsManager.init(this);

        // Computed in int and then widened to long: 40 * 1000 = 40000.
        final long totalMs = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Nothing in this file resumes the countdown after this dialog; only the resume
                // view restarts it.
                isPaused = true;
                new DC1ActM6(P15.this);
            }
        });

        // Ticks every 100 ms, which bounds how late a pause takes effect.
        timer = new CountDownTimer(totalMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A pause works by cancelling this timer on its next tick, at most 100 ms later.
                // timeRemaining keeps the last ticked value, so a resume restarts from there. The
                // resume button also cancels the stored timer before starting a new one.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39950 ms shows "39" and the last partial
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the total duration
                    int barProgress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400, so 40000 ms left gives 100 and 20000 ms
                    // gives 50.
                    progressBar.setProgress(barProgress);
                    timeRemaining = millisUntilFinished;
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

            Intent rutinaSiguiente = new Intent(P15.this, M15.class);
            P15.this.startActivity(rutinaSiguiente);
            P15.this.overridePendingTransition(0, 0);
            // finishAffinity closes this screen and the ones below it in the task with the same
            // affinity, so Back from M15 doesn't come back here. The previous and next buttons use
            // finish() instead.
            P15.this.finishAffinity();
            }
        };
        timer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, and the running timer stops on its next tick once
                // isPaused is set.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then shares a fixed plain-text store link through a chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of where the last timer stopped, taken before any new timer can
                // overwrite it.
                long tiempoRestante = timeRemaining;

                if (timer != null) {
                    // Without this, a second quick click would leave two timers ticking, and both
                    // would call onFinish and start M15 twice.
                    timer.cancel();
                }
                // Same body as the first timer. Progress is still divided by the full duration, so
                // a resume at 20000 ms continues the bar at 50 rather than restarting at 100.
                timer = new CountDownTimer(tiempoRestante, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int barProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(barProgress);
                            timeRemaining = millisUntilFinished;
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

                        Intent rutinaSiguiente = new Intent(P15.this, M15.class);
                        P15.this.startActivity(rutinaSiguiente);
                        P15.this.overridePendingTransition(0, 0);
                        P15.this.finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer object is kept. Its own onTick cancels it, and timeRemaining keeps the
                // last value for resume.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textp);
                }
            }
        });

        ImageView ejercicioAnterior = findViewById(R.id.left);

        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags stop the timer on its next tick, and isCanceled also keeps onStop
                // from scheduling an auto-resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to M14 and finishes only this activity.
                Intent rutinaAnterior = new Intent(P15.this, M14.class);
                P15.this.startActivity(rutinaAnterior);
                P15.this.overridePendingTransition(0, 0);
                P15.this.finish();
            }
        });

        ImageView ejercicioSiguiente = findViewById(R.id.right);

        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Same target as onFinish, but it is reached with finish() rather than
                // finishAffinity().
                Intent rutinaSiguiente = new Intent(P15.this, M15.class);
                P15.this.startActivity(rutinaSiguiente);
                P15.this.overridePendingTransition(0, 0);
                P15.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the resume listener: it speaks the resume cue if "voz" is on and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is resumed automatically; a pause made by the user survives
        // going to the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so no tick or onFinish
            // fires while stopped. This is whichever timer is stored at the time.
            timer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of finishing, and pauses as the close button does.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All work happens in the constructor, which builds, wires and shows the dialog; instances are
     * not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing, cancelling or "continue" only dismisses the dialog. The countdown stays
            // paused until resume is pressed.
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
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick and keeps onStop from scheduling
                    // a resume before C1ActM6 opens.
                    isCanceled = true;
                    P15.this.finish();
                    startActivity(new Intent(getApplicationContext(), C1ActM6.class));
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

    private void setUpBottomBanner() {

        // The request tags this device id as a test device before loading into the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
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
        // The banner view is found in onCreate even when hidden, so these lifecycle calls reach it
        // in both subscription cases.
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
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
