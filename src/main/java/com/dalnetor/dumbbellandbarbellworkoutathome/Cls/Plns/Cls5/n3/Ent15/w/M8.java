/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from the app assets, a 35-second countdown with a progress bar, and optional spoken cues. A
 * CountDownTimer ticking every 100 ms updates the text and the bar and records timeRemaining. The
 * isPaused and isCanceled flags make the next tick cancel that timer, and the continue button
 * builds a new timer from timeRemaining. The countdown's end or the right arrow moves on to P9,
 * the left arrow goes back to P8, and each of these finishes this activity. Lifecycle callbacks
 * stop the timer while the screen is hidden, restart it when the screen returns, and pass pause,
 * resume and destroy on to the bottom ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M8 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click handlers that speak through it are
     * registered; those handlers only reach it once the user taps.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, close, share and back. A tick that sees it cancels its own timer, so a
     * pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the arrows or the exit dialog, and cleared only by the
     * continue button.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds. It is used both for the starting milliseconds and to scale the
     * progress value.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * The last millisUntilFinished that a running tick accepted. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, and consumed once in onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 is the private mode, so only this app reads PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a device with no stored subscription is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes to disk before returning, not in the background.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(M8.this);
            }
        });

        // Fixed data for this step: the title, description, GIF asset name and video id passed on
        // to the detail screen, and the next exercise's name used in spoken cues.
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejercicioNext = getResources().getString(R.string.z64);

        ImageView parteCuerpo = findViewById(R.id.image);
        parteCuerpo.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be opened, the screen still works without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Crear constantes finales que sean accesibles desde dentro del listener
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        // Accede a la vista del layout que contiene la imagen que deseas usar
        ImageView ejericioContenedor = findViewById(R.id.ejer8);

        // Cambia la imagen en la vista
        ejericioContenedor.setImageResource(R.drawable.ic_tool_8);

        // muestra la información
        LinearLayout buttonInfoEjer = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. It stays paused after the user returns
        // until continue is pressed.
        buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent in = new Intent(M8.this, DetailActCls.class);
                in.putExtra("titulo", finalTitulo);
                in.putExtra("desc", finalDesc);
                in.putExtra("gif", finalGif);
                in.putExtra("video", finalVideo);
                startActivity(in);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is 35 seconds.
        duration = Integer.parseInt("35");

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded. The nested checks set the
        // same GONE state again, so if monthly is false no ad is hidden, whatever the other flags
        // are.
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


        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanuda la cuenta atrás con el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is built rather than resuming the old one, because a tick that saw
                // the pause flags already cancelled the old timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34 999 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 = 350. With 35 000 ms left the value is
                            // 100, and with 17 500 ms left it is 50, so it falls from 100 toward
                            // 0.
                            final int progr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // read text
                if (sharedPref.getBoolean("voz", true)) {
                    String sayIt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sayIt);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sayIt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sayIt);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not schedule a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayIt = getResources().getString(R.string.pausa);
                    String ejrc = ejercicioName;
                    ttsManager.initQueue(sayIt + ejrc);
                }
                final Intent vorhergehend = new Intent(M8.this, P8.class);
                startActivity(vorhergehend);
                // Passing 0,0 removes the transition animation, so moving between steps looks like
                // one screen.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left arrow, but it announces the next exercise and opens P9, like a
                // natural finish without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sayIt = getResources().getString(R.string.pausa);
                    String ejrn = ejercicioNext;
                    ttsManager.initQueue(sayIt + ejrn);
                }
                final Intent intent = new Intent(M8.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own buttons decide whether to exit. Dismissing it leaves the
                // countdown paused.
                new DialogCerrarRutina(M8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnshare = findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other buttons that leave or cover the
                // screen.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so it drains in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35 000 ms, computed as an int before it is widened to long.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer. Any change to the display or the
                // progress formula must be made in both places.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    final int progr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progr);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming goes through the continue button's click handler, so it rebuilds the timer from
        // timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A countdown the user paused stays paused
        // after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, because ticks may not run while the activity
            // is stopped and the flag alone would not stop it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit confirmation and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle when "pito" is on
     * (default on), announces the next exercise, and replaces this screen with P9.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sayIt = getResources().getString(R.string.pausa);
            String ejrn = ejercicioNext;
            ttsManager.initQueue(sayIt + ejrn);
        }
        final Intent intent = new Intent(M8.this, P9.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when no monthly subscription is stored. The listener callbacks are empty, so
     * loading or closing an ad changes nothing on screen.
     */
    private void setUpBottomBanner() {
        final AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(M8.DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(bottomRequest);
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
        // The banner field is assigned in onCreate, but these null checks keep the lifecycle
        // forwarding safe if onCreate stopped before that point.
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
     * Builds and shows the exit confirmation when it is constructed, so callers only need to
     * create it. Both dismiss paths keep the workout paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // The dialog has no title and a transparent window background, so only the custom
            // layout is visible.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);
            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown at its next tick. finishAffinity closes this
                    // task's stack of workout screens before the routine's overview, C5N3E15, is
                    // opened fresh.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
