/*
 * An Android screen for one timed exercise in a sequence: it plays an exercise GIF from the
 * assets, counts down 35 seconds with a number and a progress bar, and then moves on to P9. The
 * right button also moves on to P9, and the left button goes back to P8. Buttons and lifecycle
 * callbacks never stop the timer directly. They set the shared isPaused and isCanceled flags, and
 * the next timer tick cancels the timer itself. The start button then builds a new timer from the
 * saved timeRemaining. Spoken cues depend on the "voz" preference, the whistle on "pito", and a
 * banner ad is loaded unless a subscription flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Holds the subscription flags. It is separate from the default preferences in sharedPref,
     * which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set once in onCreate; ejercicioNext is spoken whenever the screen moves forward.
     */
    String ejercicioDesc, ejercicioName, ejercicioVideo, ejercicioGif, ejercicioNext;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private int duration;

    /**
     * Shared by the click handlers, the lifecycle callbacks and both timer callbacks; any tick
     * that finds either flag true cancels its own timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * The millisUntilFinished of the last running tick, up to 100 ms old; the start button
     * restarts the countdown from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so such a user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;

        buttonInfo = findViewById(R.id.buttonInfoClases);

        // Pausing through the flag stops the running timer at its next tick; the info dialog does
        // not restart it.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno22(M8.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z62);
        ejercicioDesc = getResources().getString(R.string.Desc_z62);;
        ejercicioGif = "z62.gif";
        ejercicioVideo = "8bOE-awwvdc";
        ejercicioNext = getResources().getString(R.string.z70);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory; on IOException the view is left without an animation
        // and the screen carries on.
        try {
            String assetsImageFile = ejercicioGif;
            byte[] assetBytes = IOUtils.toByteArray(getAssets().open(assetsImageFile));
            gifImageView.setBytes(assetBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer8)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout btn_info = findViewById(R.id.info);
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Seconds; this gives a countdown of 35000 ms and a progress divisor of 350.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId check chooses the path: if it is set the banner is hidden, otherwise
        // an ad is loaded; the nested checks only hide the banner again.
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

        ImageView btn_start = (ImageView) findViewById(R.id.continuar);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled first so that two timers never tick together or both
                // reach onCountdownFinish.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so pausing takes effect within about a tenth of a second.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pause works through the flags. The first tick after isPaused or
                        // isCanceled is set cancels this timer, and the last remaining time stays
                        // in timeRemaining.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress value runs from 100 down to 0: at 17500 ms left, 17500
                            // / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so cues are spoken unless the user turned them off.
                if(sharedPref.getBoolean("voz",true)) {
                    String palabraStart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(palabraStart);
                }
            }
        });

        ImageView btn_pause = (ImageView) findViewById(R.id.pausa);
        btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer keeps running until its next tick sees isPaused; the value kept in
                // timeRemaining is the one from the last tick before that.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz",true)) {
                    String palabraPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(palabraPause);
                }

                // Pause
                isPaused = true;
            }
        });

        ImageView btn_atras = (ImageView) findViewById(R.id.left);
        btn_atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel
                isPaused = true;
                // Both flags are set so the old timer cancels itself at its next tick instead of
                // reaching onCountdownFinish after this screen has moved on.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String atrasBefore = getResources().getString(R.string.pausa);
                    String atrasAfter = ejercicioName;
                    ttsManager.initQueue(atrasBefore + atrasAfter);
                }

                Intent intent = new Intent(M8.this, P8.class);
                startActivity(intent);

                // Turns off the transition animation, so one exercise screen replaces the next in
                // place.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView btn_adelante = (ImageView) findViewById(R.id.right);
        btn_adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String adelanteBefore = getResources().getString(R.string.pausa);
                    String adelanteAfter = ejercicioNext;
                    ttsManager.initQueue(adelanteBefore + adelanteAfter);
                }
                Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button and the back key do the same thing: ask for confirmation and
                // pause the countdown.
                new DialogCerrarRutina(M8.this);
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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains in the opposite direction on screen.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Created before the first timer starts; the start handler uses it on every press.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms for the first run; later runs start from timeRemaining.
        long countdownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countdownTime, 100) {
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

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch and on every return to the foreground, so the GIF plays again even
        // while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the start button's logic: a new timer from timeRemaining and the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered; a countdown the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M8.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Reached from onFinish of whichever timer runs to zero, and leads to P9 just as the right
     * button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz",true)) {
            String siguienteBefore = getResources().getString(R.string.pausa);
            String siguienteAfter = ejercicioNext;
            ttsManager.initQueue(siguienteBefore + siguienteAfter);
        }

        Intent intent = new Intent(M8.this, P9.class);

        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;

    /**
     * Test device that receives test ads.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The request names DEVICE_ID as a test device before loading it into the banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity lifecycle even when it was hidden by a subscription.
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

    /**
     * An inner class, so its handlers can set isCanceled and call activity methods; constructing
     * it builds and shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView image =  dialog.findViewById(R.id.buttonCerrar);
            Button btn_salirapp = dialog.findViewById(R.id.buttonSalir);
            Button btn_continuar = dialog.findViewById(R.id.buttonContinuar);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });

            btn_salirapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Any leftover tick then cancels the timer; finishAffinity closes this task's
                    // activities before Clase6Nivel2Entreno22 is started.
                    isCanceled = true;

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel2Entreno22.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused from when the dialog was
            // opened until start is pressed.
            btn_continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
