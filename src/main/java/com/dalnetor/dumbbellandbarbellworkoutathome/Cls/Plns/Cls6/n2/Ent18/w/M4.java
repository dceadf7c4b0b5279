/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF read
 * from assets, then counts down 35 seconds with a number and a progress bar. At the end it moves
 * on to P5, with a whistle and a spoken announcement of the next exercise when those are enabled
 * in the default preferences. The flags isPaused and isCanceled are shared by the click handlers,
 * the lifecycle methods and the timer callbacks, and the timer cancels itself on its next tick
 * once either flag is set. The resume button builds a new timer from timeRemaining, and onStop and
 * onStart use that same button to pause and resume a running countdown. A banner ad is loaded
 * unless a subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick that ran while neither flag was set. The resume
     * handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so that onStart resumes it
     * exactly once and then clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. The tick handlers also use it to scale the progress value.
     */
    private int duration;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private. This file holds only the subscription flags, kept apart from the default
     * preferences that store the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously and returns before the next read, so a flag saved here is
        // visible to getSubscribeItemValueFromPref right away.
        editor.putBoolean(itemName, itemValue).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick. The
                // countdown then stays stopped until the resume button is pressed.
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno18(M4.this);
            }
        });

        // The current exercise's name, description, GIF asset and video id are fixed for this
        // step. ejercicioNext is used only in the spoken announcements of the next step.
        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";

        ejercicioNext = getResources().getString(R.string.z45);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before it is handed to the view. If the asset
            // cannot be opened, the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so that the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise data as the four string extras below.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown lasts 35 seconds, which gives the 35 000 ms starting value used below.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The new timer resumes from the last ticked remainder. For example, if the last
                // unpaused tick reported 21 400 ms, the new timer counts down from 21 400 ms.
                long startTime = timeRemaining;

                // The previous timer is cancelled so that two timers never update the views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) { // Update every 100 milliseconds

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Handlers that pause only set flags, so the timer stops here on its
                            // next tick. timeRemaining keeps the last unpaused value for a later
                            // resume.
                            cancel(); // Stop the timer
                        } else {
                            // Integer division shows whole seconds. For example, 34 999 ms is
                            // shown as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350. So 35 000 ms gives 100, 17 500
                            // ms gives 50, and the bar drains from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer .start();

                // Voice announcements are on unless "voz" is stored as false in the default
                // preferences.
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_weiter);
                    ttsManager .initQueue(str);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.sn_pause);
                    ttsManager .initQueue(str);
                }
                // The flag is set after the announcement is queued. The timer notices it on its
                // next 100 ms tick.
                isPaused = true;
            }
        });

        ImageView before = findViewById(R.id.left);
        before.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so that any tick still delivered before finish cancels
                // instead of touching views. The screen then jumps to P4 with no transition
                // animation and closes itself.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager .initQueue(str);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is the same path as the finish of the countdown: it announces the next
                // exercise, opens P5 without animation and finishes this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String str = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager .initQueue(str);
                }

                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                M4 ini = M4.this;
                // The close dialog pauses the step. Its continue and close buttons only dismiss
                // the dialog, so the countdown stays stopped until resume is pressed.
                new DialogCerrarRutina(M4.this);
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

                // The share chooser pauses the step the same way the info dialog does.
                Intent sendIntent = new Intent();
                sendIntent .setAction(Intent.ACTION_SEND);
                sendIntent .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent .setType("text/plain");
                startActivity(Intent.createChooser(sendIntent , "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees, so it empties from the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The TTS manager is ready before any click arrives, because click listeners run only
        // after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager .init(this);

        // For example, 35 × 1000 = 35 000 ms. The timer fires every 100 ms, with the same tick
        // logic as the resume handler.
        long startTime = duration * 1000;

        countDownTimer = new CountDownTimer(startTime, 100) { // Update every 100 milliseconds

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Stop the timer
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        {
            gifImageView.startAnimation();
        }
        // This resumes only a countdown that onStop interrupted. On the first start the flag is
        // still false.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume handler, including its spoken announcement when voice
            // is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. One already paused by the
        // user stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        {
            gifImageView.stopAnimation();
        }
    }

    /**
     * Back shows the close dialog and pauses, instead of leaving the screen.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty on completion, then plays the whistle and announces the next
        // exercise as the preferences allow.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" is stored as false in the default preferences.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String str = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager .initQueue(str);
        }

        // Moves to P5 without a transition animation and finishes this screen, so back does not
        // return to a finished step.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Builds an ad request that lists DEVICE_ID as a test device and loads it into the bottom
     * banner.
     */
    private void setUpBottomBanner() {
        // Initialize an AdRequest for Bottom Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load an ad into the bottom banner ad view
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing an ad does not affect the timer
        // or the views.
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
        // The banner gets the activity's resume, pause and destroy calls even when it was hidden
        // for subscribers.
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
     * This builds and shows the close dialog as soon as it is constructed. The inner class can
     * reach the activity's flags and methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // isCanceled stops any pending tick. finishAffinity closes this activity and
                    // those below it that share its affinity, and then the plan screen
                    // Clase6Nivel2Entreno18 is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno18 .class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Continue only dismisses the dialog and does not restart the timer.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
