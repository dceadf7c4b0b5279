/*
 * Runs one timed exercise step of a workout. It shows the exercise name, an animated GIF read from
 * assets, and a 40-second countdown with a progress bar and a seconds label, and it speaks cues
 * through the text-to-speech helper when the "voz" setting is on. The countdown is stopped only
 * through the isPaused and isCanceled flags, which each tick checks before it cancels itself,
 * while timeRemaining keeps the last ticked value so the continue control can start a fresh timer
 * from it. When the countdown ends or the right arrow is used, it moves on to P13, and the left
 * arrow opens P12. onStop and onStart work together through resumeOnStart to halt a running
 * countdown and restart it, and a banner ad is loaded unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {

    /**
     * Exercise data set in onCreate. The name, description, GIF asset name and video id go to the
     * detail screen, and ejercicioNext is spoken when moving on to P13.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Private preferences file holding the subscription flags. It is separate from the default
     * preferences that sharedPref reads for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Share Preferences
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Every tick of either timer reads both flags, and setting either one makes the running timer
     * cancel itself on its next tick instead of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick. It starts at 0, only ticks update it, and it sets
     * the length of the timer built by the continue control.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a countdown that was still running, so onStart resumes that
     * countdown once and leaves a user pause alone.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds; it also scales the progress value, so changing it keeps the bar
     * at 100 at the start.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode, and the file is looked up again on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when nothing has been stored for the id.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, and its success result is ignored here.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before the info dialog opens, and the countdown stops on its next tick;
                // nothing in this handler restarts it, so the continue control must be used.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno5 dialog = new DialogInfoClases6Nivel1Entreno5(M12.this);
            }
        });

        // Ejercicio
        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        ejercicioNext = getResources().getString(R.string.z49);
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the view. On IOException the view is left without
        // an animation and setup carries on.
        InputStream inputStream;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Ejercicio Info
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(M12.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc2);
                i.putExtra("gif", gif2);
                i.putExtra("video", video2);
                startActivity(i);

            }
        });

        // The "voz" and "pito" reads below treat an unset key as true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 40, so the first timer runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        // Subscribers get no banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer first so two timers never drive the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last ticked value; for example, after a pause at 23400 ms the
                // new timer runs 23400 ms. If no tick has happened yet, timeRemaining is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeLeftInMilliseconds) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                            // Scales remaining ms to 0–100: with duration 40 the divisor is 400,
                            // so 40000 gives 100 and 23400 gives 58 after integer division.
                            int PROGRESS = (int)(timeLeftInMilliseconds / (duration*10));
                            progressBar.setProgress(PROGRESS);
                            timeRemaining = timeLeftInMilliseconds;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue is queued after the timer starts, so speech never delays the
                // countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String strText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strText);
                }

            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GIF stops at once, but the timer only stops at its next tick, at most about
                // 100 ms later, and timeRemaining keeps the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String strText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strText);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags before finishing makes the running timer cancel itself
                // instead of touching views of a finished activity. The spoken text is the pause
                // string plus this exercise's name.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String strText0 = getResources().getString(R.string.pausa);
                    String strText1 = ejercicioName;
                    String strText = strText0+strText1;
                    ttsManager.initQueue(strText);
                }

                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the swap to the other step
                // looks instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the left arrow, but it announces the next exercise and opens P13,
                // matching what onCountdownFinish does.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String strText0 = getResources().getString(R.string.pausa);
                    String strText1 = ejercicioNext;
                    String strText = strText0+strText1;
                    ttsManager.initQueue(strText);
                }

                Intent intent = new Intent(M12.this, P13.class);

                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the exit confirmation and pauses; dismissing it leaves isPaused set.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The shared text is the app's store listing, sent as plain text through the
                // system chooser.
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // A 180° rotation mirrors the bar, so it empties from the other side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set, but it is in place before any click can use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s × 1000 = 40000 ms, with a tick every 100 ms; this timer uses the same tick logic as
        // the one the continue control builds.
        int newTimeToShow = duration * 1000;
        countDownTimer = new CountDownTimer(newTimeToShow, 100) {
            @Override
            public void onTick(long timeLeftInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(timeLeftInMilliseconds / 1000));
                    int PROGRESS = (int)(timeLeftInMilliseconds / (duration*10));
                    progressBar.setProgress(PROGRESS);
                    timeRemaining = timeLeftInMilliseconds;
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
        // Restarts the GIF each time the activity becomes visible, then replays the continue click
        // only when onStop cut a running countdown short.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for resumption, and it is cancelled
        // at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; it opens the exit confirmation and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the timer ends: it empties the bar, plays the whistle and speaks the next exercise
     * if enabled, then replaces this screen with P13 without animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String strText0 = getResources().getString(R.string.pausa);
            String strText1 = ejercicioNext;
            String strText = strText0+strText1;
            ttsManager.initQueue(strText);
        }

        Intent intent = new Intent(M12.this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner()
    {

        // Marks the given device id as a test device for ad requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /** Called when returning to the activity */
    @Override
    public void onResume() { super.onResume();
        // Forwards lifecycle events to the banner; the null checks cover a banner that was not
        // found in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() { super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation built on construction. Close and continue only dismiss it, and exit clears
     * the task and opens the workout screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

                    // Stops the countdown's ticks before finishAffinity finishes this activity and
                    // those below it in the task; the workout screen is then started as the only
                    // screen.
                    isCanceled = true;

                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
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

}
