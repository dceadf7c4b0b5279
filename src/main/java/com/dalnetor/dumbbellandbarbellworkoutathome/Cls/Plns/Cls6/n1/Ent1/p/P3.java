/*
 * Runs one timed exercise screen: it loops the exercise GIF from assets, counts 45 seconds down on
 * a text view and a progress bar, and when the count ends it may whistle and speak, then opens M3
 * and finishes the task's activities. The pause, info, share and close actions stop the GIF and
 * set isPaused, and the running timer cancels itself on its next tick. Continue and the lifecycle
 * hooks rebuild the timer from timeRemaining. The left and right arrows open M2 or M3 at once. A
 * bottom ad banner is loaded unless a stored subscription flag says otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Filled once in onCreate from string resources and fixed asset and video values;
     * ejercicio0Name is only spoken when stepping back to M2.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused alone means the count can be resumed; both flags are set when the user leaves
     * through the arrows or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last value seen by a running tick, in milliseconds; continuar starts a fresh timer with this
     * length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes just the counts the system
     * interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    private  GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when building the ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences sharedPref;
    /**
     * Seconds in one count; also scales the progress value in each onTick.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info Clases
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the count before opening the class info dialog; closing that dialog does not
        // resume it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(P3.this);
            }
        });

        // IMAGENES
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78); ejercicioDesc = getResources().getString(R.string.Desc_z78); ejercicioGif = "z78.gif"; ejercicioVideo = "P4JLDGwpY1w";
        final TextView titulo =  this.findViewById(R.id.titulo); titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the IOException is swallowed, the GIF stays blank and the
        // countdown still runs.
        try { gifImageView.setBytes(IOUtils.toByteArray(this.getAssets().open(ejercicioGif))); gifImageView.startAnimation(); }  catch (IOException ignore) {}
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios); ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image =  this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        // Info Ejerc
        final String ejerName = ejercicioName; final String gif = ejercicioGif; final String video = ejercicioVideo; final String desc = ejercicioDesc;
        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the count does not run out while the detail screen covers this
                // one.
                Intent detail = new Intent(P3.this, DetailActCls.class);
                detail.putExtra("titulo", ejerName);
                detail.putExtra("desc", desc);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video);
                startActivity(detail);
            }
        });

        // ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Remove Ads
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Reached only when the monthly flag is true; the nested checks only set GONE again,
            // so the monthly flag alone decides whether the ad is hidden or loaded.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) mBottomBanner.setVisibility(View.GONE);
            }
        }
        else setUpBottomBanner();

        // PAUSA && RELOJ
        final TextView textPausa =  this.findViewById(R.id.textPausa); textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length comes from a fixed string, not from sharedPref, so every count is 45 seconds.
        String prefDuration = "45"; duration = Integer.parseInt(prefDuration);
        // Turning the bar 180 degrees makes it drain in the other direction as progress falls.
        progressBar = findViewById(R.id.progressBar); progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);
        // Activar Voz
        ttsManager = new TTSManager(); ttsManager.init(this);
        // Reloj
        long milliSecondsInFuture = duration * 1000;
        // 45 × 1000 = 45000 ms, with 100 as the tick interval argument.
        countDownTimer = new CountDownTimer(milliSecondsInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly; the next tick sees a flag and cancels,
                // leaving timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 turns the time left into a percentage: 45000 / 450
                    // = 100 at the start, 22500 / 450 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else { cancel(); }
            }
            public void onFinish() {
                // Activar Voz
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }                if (sharedPref.getBoolean("voz", true)) {
                    String ejer_1 = ejercicioName;
                    ttsManager.initQueue(ejer_1);
                }
                progressBar.setProgress(0);
                Intent cls61n1e1m3 = new Intent(P3.this, M3.class);
                // finishAffinity() closes this screen and the activities below it with the same
                // affinity, so back does not return to earlier exercises.
                startActivity(cls61n1e1m3); overridePendingTransition(0, 0); finishAffinity();
            }
        };
        countDownTimer.start();

        // CERRAR RUTINA
        final ImageView buttonClose =  this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses the count; the dialog's close and continue buttons only dismiss it, so
                // the count stays paused until the continue control is pressed.
                new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // SHARE
        final ImageView buttonShare =  this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a fixed store listing address, shown through the system
                // chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // CONTINUAR BTN (SI PULSAS PAUSA)
        final ImageView continuar =  this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Activar Voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase only when voice cues are enabled.
                    String score = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(score);
                }
                // Abrir GIF
                gifImageView.startAnimation();
                isPaused = false; isCanceled = false;
                // Reloj
                if (countDownTimer != null) {
                    // Stops any timer still running, so only one timer updates the views after
                    // this press.
                    countDownTimer.cancel();
                }
                // The new timer runs only for what was left, but progress still divides by the
                // full duration: with 30000 ms left the bar resumes at 30000 / 450 = 66.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else { cancel(); }
                    }
                    // Same end step as the first timer, so a resumed count ends the same way.
                    public void onFinish() {
                        // Activar Voz
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer_1 = ejercicioName;
                            ttsManager.initQueue(ejer_1);
                        }
                        progressBar.setProgress(0);
                        Intent cls61n1e1m3 = new Intent(P3.this, M3.class);
                        startActivity(cls61n1e1m3); overridePendingTransition(0, 0); finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // PAUSA
        final ImageView button_1 =  this.findViewById(R.id.pausa);
        button_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer cancels itself on its next tick.
                isPaused = true;
                // Activar Voz
                if (sharedPref.getBoolean("voz", true)) { String score = getResources().getString(R.string.sn_pause); ttsManager.initQueue(score); }
            }
        });

        // BACK EJERCICIO
        final ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Setting isCanceled as well stops the old timer's ticks from touching the views
                // after the switch.
                isPaused = true; isCanceled = true;
                // Activar Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String score = ejercicio0Name;
                    ttsManager.initQueue(score);
                }
                Intent back = new Intent(P3.this, M2.class);
                // finish() only closes this screen, unlike the end of the count, which uses
                // finishAffinity().
                startActivity(back); overridePendingTransition(0, 0); finish();
            }
        });

        // NEXT EJERCICIO
        final ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true; isCanceled = true;
                // Activar Voz
                if (sharedPref.getBoolean("voz", true)) {
                    String score = ejercicioName;
                    ttsManager.initQueue(score);
                }
                Intent cls1nivel1ent1P3next = new Intent(P3.this, M3.class);
                // Skips the rest of the count and opens the same next screen as the end of the
                // countdown.
                startActivity(cls1nivel1ent1P3next); overridePendingTransition(0, 0); finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes through the continue button's own handler, so the voice cue, GIF restart and
        // timer rebuild are not duplicated here.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses only a running count, and records that it should resume when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and pauses the count while it is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        //ADMOB
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The AdView is resumed, paused and destroyed along with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside touch, which leaves
            // the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Sets isCanceled first so later ticks cannot move on to M3, then returns to
                    // the routine's Clase6Nivel1Entreno1 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
