/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a text label and a progress bar, and then
 * moves to the following screen. Pausing works through two shared flags, isPaused and isCanceled,
 * which every timer tick checks. A tick that sees either flag cancels its own timer, and
 * timeRemaining keeps the last tick so the continue button can build a fresh timer from it. onStop
 * and onStart use resumeOnStart to halt and restart a running countdown while the screen is out of
 * view. Spoken cues and a whistle play only when their preference switches are on, and a bottom
 * banner ad loads unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value in both timers' onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * These five exercise values are assigned in onCreate. The left, right and finish handlers
     * read the name and next-exercise text for spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Subscription flags live in this private preferences file. The sound switches are read from
     * the app's default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * A product id that was never saved reads as false, so the banner is shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean val) {
        // commit writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(productId, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        //propiedades -------------------------------------------------------------------------
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown by its own constructor. Setting isPaused makes the running
                // timer cancel itself on its next tick, at most about 100 ms later, and the
                // countdown stays stopped until continue is tapped.
                new DialogInfoClases5Nivel2Entreno12(M4.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);
        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);
        //preview ejercicio -------------------------------------------------------------------
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream is;
        try {
            is = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //datos extras ------------------------------------------------------------------------
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) this.findViewById(R.id.ejer4)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Returning from the detail screen does not resume the countdown, because isPaused
                // is already true when onStop runs and resumeOnStart stays false.
                Intent i = new Intent(M4.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        //sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 40, so the first timer runs 40000 ms.
        duration = Integer.parseInt("40") * 1;
        //anuncios -------------------------------------------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and the inner checks only hide
        // it again. The ad is loaded only when the monthly flag is false, regardless of the other
        // two flags.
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
        //botonpausa ---------------------------------------------------------------------
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_1);
                }
                // No cancel call is needed here; the timer sees this flag on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });
        //botoncontinuar ---------------------------------------------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last stored tick rather than restarting the
                // old one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused with 23456 ms left, the new timer counts down from 23456, so the
                // label shows 23 and the bar shows 23456 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40, the divisor is 400, so 40000 ms gives 100, 20000
                            // gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            // Once cancelled, this timer never reaches onFinish. Only a fresh
                            // timer from the continue button can finish the exercise.
                            cancel(); // Cancelar el temporizador si está pausado o descartado
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_2 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_2);
                }
            }
        });
        //botonleft ---------------------------------------------------------------------
        ImageView buttonL = findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so onStop will not mark this countdown
                // for resumption while the screen is closing.
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause phrase is joined to the current exercise name with no separator.
                    ttsManager.initQueue(pause + ejercicio);
                }
                //siguiente
                Intent i = new Intent(M4.this, P4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish removes this screen so the back stack does not keep it. The zero
                // transition makes the switch instant.
                finish();
            }
        });
        //botonrigth ---------------------------------------------------------------------
        ImageView buttonR = findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    // Moving forward announces the next exercise, matching what onCountdownFinish
                    // says.
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicio);
                }
                //siguiente
                Intent i = new Intent(M4.this, P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //botoncerrar -------------------------------------------------------------------------
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself when constructed, so the local reference is never used.
                // The countdown is paused by the flag set below.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //botoncompartir -------------------------------------------------------------------------
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        //barracronometro -----------------------------------------------------------------
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created before the first timer starts. Every voice cue in the
        // click handlers and in onCountdownFinish uses it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int interval = 100; // Intervalo de actualización en milisegundos
        //cronometro ------------------------------------------------------------------------
        countDownTimer = new CountDownTimer(duration * 1000, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel(); // Cancelar el temporizador si está pausado o descartado
                }
            }
            public void onFinish() {onCountdownFinish();}}.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to view, even when the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its whole resume path: a new timer from
            // timeRemaining plus the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted here; one the user paused stays
        // paused and is not resumed by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside, closing, or choosing continue all leave isPaused
            // true, so the countdown resumes only through the pause screen's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}});
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marking the countdown as cancelled keeps onStop from scheduling a resume
                    // while the task is being torn down.
                    isCanceled = true;
                    // finishAffinity closes this activity and those below it in the task before
                    // the routine's overview screen is started fresh.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C5N2E12.class);
                    startActivity(i);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}});
            dialog.show();
        }
    }
    //counter ---------------------------------------------------------------------------------
    private void onCountdownFinish() {
        // The last tick usually leaves the bar above zero, because ticks come every 100 ms, so it
        // is cleared explicitly.
        progressBar.setProgress(0);
        //sonidos
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pause + ejercicio);
        }
        //siguiente
        Intent i = new Intent(this, P5.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    //anuncio--------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        // The builder also registers the test device identifier before the request is sent.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner field is assigned in onCreate before these lifecycle callbacks run. These
        // calls pass the activity's resume, pause and destroy on to the ad view.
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
