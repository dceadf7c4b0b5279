/*
 * Runs one timed exercise screen. onCreate shows the exercise's name, GIF and tool icon, then
 * starts a 45-second countdown that ticks every 100 ms and updates a seconds label and a progress
 * bar. Pause, info, details, share, close and back stop the GIF and set isPaused, and the running
 * timer cancels itself on its next tick. The continue button builds a new timer from
 * timeRemaining, and onStop and onStart pause and later resume a countdown that was running. When
 * the countdown ends or the right arrow is tapped, the screen opens P3 and finishes; the left
 * arrow opens P2. Spoken cues and a whistle follow the default preferences, and a banner ad is
 * shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds all screen state in fields; nothing is written to the saved-instance Bundle, so a
 * recreated activity starts a fresh countdown.
 */
public class M2 extends AppCompatActivity {

    /**
     * Bottom ad banner. It is hidden when a subscription is stored; otherwise setUpBottomBanner
     * loads it, and the lifecycle methods at the end of the class pass calls on to it.
     */
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference store that holds subscription flags. It is separate from the
     * default store read for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken before moving on to the
     * following screen.
     */
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds and also the progress scale: dividing milliseconds left by
     * duration * 10 maps the full span to 100 and the end to 0.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Each timer tick polls isPaused and isCanceled, and setting either makes the next tick cancel
     * that timer, so a stop takes effect within about one 100 ms interval.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes that countdown and does
     * not restart one the user had paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode, so only this app can read the store.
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

    /**
     * commit writes synchronously, and the returned success flag is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;
        buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the timer so its next tick cancels it while the info
                // dialog is open; only the continue button resumes it.
                gifImageView.stopAnimation();

                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(M2.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or unreadable, the exception is swallowed and the view is left
        // without a GIF while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final local copies let the anonymous click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView herramientas = findViewById(R.id.ejer2);
        herramientas.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonv = findViewById(R.id.info);
        buttonv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;
                // Sends the four exercise values under the keys "titulo", "desc", "gif" and
                // "video", which DetailActCls reads back.
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Hides five icon slots, leaving only the tool icon set above visible.
        ImageView ejer1 = findViewById(R.id.ejer11);
        ejer1.setVisibility(View.GONE);
        ImageView ejer2 = findViewById(R.id.ejer12);
        ejer2.setVisibility(View.GONE);
        ImageView ejer3 = findViewById(R.id.ejer13);
        ejer3.setVisibility(View.GONE);
        ImageView ejer4 = findViewById(R.id.ejer14);
        ejer4.setVisibility(View.GONE);
        ImageView ejer5 = findViewById(R.id.ejer15);
        ejer5.setVisibility(View.GONE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, so the first countdown runs for 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded time: if the timer was paused with 30250 ms left,
                // the new timer starts at 30250 ms and the label shows 30.
                long millisInFuture = timeRemaining;
                // Cancels any previous timer so that two timers never update the label and bar at
                // the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 44900 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450: 22500 ms left gives 50, a
                            // half-full bar, and 45000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues count as on when the "voz" setting was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String write = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(write);
                }
            }
        });

        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String write = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(write);
                }

                // Only the flag is set here; the timer stops itself on its next tick and keeps
                // timeRemaining at the last value it recorded.
                isPaused = true;
            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes any running timer cancel itself on its next tick before
                // the screen switches.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String write = pausa + ejercicioName;
                    ttsManager.initQueue(write);
                }

                Intent intent = new Intent(M2.this, P2.class);
                startActivity(intent);
                // Zero animations make the switch to the previous screen immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String write = pausa + ejercicioNext;
                    ttsManager.initQueue(write);
                }

                Intent intent = new Intent(M2.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose;
        buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close confirmation and pauses the GIF and countdown behind it.
                new DialogCerrarRutina(M2.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare;
        buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               gifImageView.stopAnimation();
               isPaused = true;

                // Shares plain text through the system chooser; the countdown stays paused after
                // the user returns.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here, after the listeners above are attached; those listeners read ttsManager
        // only when they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicia el temporizador
        long millisInFuture = duration * 1000L;
        // First countdown of duration seconds, ticking every 100 ms with the same tick logic as
        // the continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        // Restarts the GIF each time the activity becomes visible, including after returning from
        // DetailActCls.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which builds a fresh timer from timeRemaining
            // and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one that is already paused or canceled is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close confirmation as the close button.
        new DialogCerrarRutina(M2.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the confirmation dialog in its constructor; callers create it with new and
     * keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar;
            buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses only; the countdown stays paused until the continue button is
                    // tapped.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // Clears this activity's task first, then opens Clase6Nivel3Entreno2 as a
                    // fresh screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses, and the timer stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs from either timer's onFinish. It empties the bar, plays the whistle if "pito" is on (on
     * by default), speaks the next exercise name if "voz" is on, then opens P3 and finishes with
     * no transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String write = pausa + ejercicioNext;
            ttsManager.initQueue(write);
        }

        Intent intent = new Intent(M2.this, P3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the ad request before loading it.
        String deviceId = DEVICE_ID;
        AdRequest request = new AdRequest.Builder()
                                  .addTestDevice(deviceId) // test device
                                  .build();

        mBottomBanner.loadAd(request);
        // Both overrides only defer to the base class, so load and close events get no extra
        // handling.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner was assigned in onCreate even when hidden, so resume, pause and destroy still
        // reach it.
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
