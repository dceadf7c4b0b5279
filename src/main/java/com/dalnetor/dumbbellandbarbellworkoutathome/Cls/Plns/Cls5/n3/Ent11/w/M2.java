/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title, an animated
 * GIF read from assets, a 45-second countdown with a progress bar, and optional spoken cues
 * through TTSManager. onCreate wires the buttons and starts the first countdown. Each timer's
 * onTick reads the shared flags isPaused and isCanceled and cancels itself once either is set,
 * while timeRemaining keeps the last remaining time so the continue button can start a replacement
 * timer. When the countdown ends, or the user steps back or forward, the activity starts P3 or P2
 * and finishes itself; a bottom banner ad loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.C5N3E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.DialogInfoClases5Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity{
    /**
     * Exercise strings filled in onCreate; ejercicioNext is the name spoken when moving on to the
     * next screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Named preference file holding the subscription flags, separate from the default preferences
     * in sharedPref that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set by the pause, info, share and close actions; every tick checks it together with
     * isCanceled and cancels the running timer when either is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, updated on each unpaused tick and used as the start
     * value of the timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a countdown was still running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, which also scales the progress calculation.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the same file is read
     * regardless of which activity asks.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return ed;
    }

    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        boolean itemval = getPreferenceObject().getBoolean(item, false);
        return itemval;
    }

    public void saveSubscribeItemValueToPref(String item, boolean itemval) {
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, itemval).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the GIF and flags the countdown paused, then constructs the info dialog
                // with this activity.
                gifImageView.stopAnimation();
                isPaused=true;

                DialogInfoClases5Nivel3Entreno11 dialog = new DialogInfoClases5Nivel3Entreno11(M2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF into memory for GifImageView; on an IOException the view gets no
        // bytes and the screen carries on without animation.
        try {inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies captured by the info listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // DetailActCls receives four extras keyed "titulo", "desc", "gif" and "video";
                // because isPaused is already true, the countdown stays stopped after returning
                // until continuar is tapped.
                final Intent information = new Intent(M2.this, DetailActCls.class);
                information.putExtra("titulo", title);
                information.putExtra("desc", desc);
                information.putExtra("gif", gif);
                information.putExtra("video", video);
                startActivity(information);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed as seconds: 45 becomes 45000 ms in millisInFuture further down.
        String ejercicioMinutos = "45";
        duration = Integer.parseInt(ejercicioMinutos);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true monthly flag hides the banner; when it is false, setUpBottomBanner requests an ad
        // instead.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                // Resume the timer
                isPaused = false;
                isCanceled = false;
                long timeRemaining = M2.this.timeRemaining;
                // Starts a fresh timer from the last saved timeRemaining, because the earlier one
                // cancels itself on its first tick after a pause. Each click first cancels any
                // timer still running, so only one counts down.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so a pause takes effect within about one interval.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps milliseconds to a 0–100 scale: with duration 45 the divisor is
                            // 450, so 45000 ms gives 100, 22500 gives 50 and 449 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            M2.this.timeRemaining = millisUntilFinished;

                        } else { cancel(); }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so spoken cues play unless the user stored false.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioMas = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioMas);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioMas = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioMas);
                }

                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // screen is being left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioMas = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicioMas + ejercicioName);
                }

                // Opens the previous screen with no transition animation; finish removes this one
                // from the back stack.
                Intent anterior = new Intent(M2.this, P2.class);
                startActivity(anterior);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioMas = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(ejercicioMas + ejercicioNext);
                }

                Intent siguiente = new Intent(M2.this, P3.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog class builds and shows itself in its constructor, so creating it is
                // enough.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the shrinking progress value drains from the opposite end of the
        // bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before onCreate returns, so it exists before any click handler that calls
        // initQueue can run.
        ttsManager = new TTSManager();
        ttsManager.init(M2.this);

        long millisInFuture = duration * 1000;
        // First countdown, 45000 ms with duration 45; it behaves like the replacement timer built
        // in the continue handler.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    M2.this.timeRemaining = millisUntilFinished;

                } else { cancel(); }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground as well as on first launch, restarting the GIF
        // that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which starts a fresh timer from timeRemaining and
            // speaks the resume cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so nothing counts while
            // the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of leaving, and pauses the countdown and the GIF
        // while it is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog; it has no fields and exists only for the dialog its constructor
     * builds and shows.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so back or an outside tap dismisses it the same way the close icon does.
            dialog.setCancelable(true);

            // Transparent window background so only the shape drawn by the dialog layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled, closes every activity in this task, then
                    // starts C5N3E11 as the new screen.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E11.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button on the
                    // screen is tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Shared by the onFinish of both timers: empties the bar, plays the whistle and voice cues if
     * enabled, then moves to P3 the same way the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ejercicioMas = getResources().getString(R.string.pausa);
            ttsManager.initQueue(ejercicioMas + ejercicioNext);
        }

        Intent siguiente = new Intent(M2.this, P3.class);
        startActivity(siguiente);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device for the ads library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            // Both listener callbacks are empty.
            @Override public void onAdLoaded() { }

            @Override public void onAdClosed() { }
        });
    }

    /**
     * The AdView lifecycle methods follow the activity's; the null checks guard against a layout
     * lookup that returned no view.
     */
    @Override public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
