/*
 * Runs one timed exercise step of a workout: it shows the exercise's title, an animated GIF from
 * assets and a 40-second countdown, then moves on to P11 when the count ends. The countdown timer,
 * the pause and navigation buttons and the lifecycle callbacks coordinate through the shared
 * isPaused and isCanceled flags. Every handler that stops the exercise sets them, and the running
 * timer cancels itself on its next tick. timeRemaining records the last ticked value, so the
 * continue button and onStart can start a fresh timer from it. Voice announcements and a whistle
 * depend on the default preferences, and a banner ad is shown unless the monthly subscription flag
 * is stored.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for a single exercise; it holds one CountDownTimer at a time and replaces it whenever
 * the user resumes.
 */
public class M10 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    /**
     * Countdown length in whole seconds; also the base of the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, detail, share, dialog, navigation and stop handlers; cleared only by
     * the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting and cleared by the continue button; either
     * flag makes the running timer cancel itself on its next tick.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Milliseconds left as of the latest tick that updated the screen; it stays 0 until the first
     * such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * resumes it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Subscription flags live in the private PREF_FILE store, separate from the default
     * preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        SharedPreferences appSharedPref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return appSharedPref;
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences appSharedPref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appSharedPref.edit();
        return editor;
    }

    /**
     * Returns false for a flag that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String prefName) {
        SharedPreferences appSharedPref = getPreferenceObject();
        return appSharedPref.getBoolean(prefName, false);
    }

    /**
     * commit() writes synchronously, so the value is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String prefName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(prefName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait; a rebuilt activity would start a fresh full countdown in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info stops the animation and flags the timer, which cancels itself on its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno5(M10.this);
            }
        });

        // The exercise's fixed content; ejercicioNext is the name announced when moving on to P11.
        ejercicioName= getResources().getString(R.string.z64);
        ejercicioDesc= getResources().getString(R.string.Desc_z64);
        ejercicioGif="z64.gif";
        ejercicioVideo="kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageFoto= (ImageView) findViewById(R.id.image);
        imageFoto.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        String gifFile = ejercicioGif;
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from assets into memory; if the file cannot be opened the
            // exception is ignored, the view stays empty and the rest of the screen still works.
            byte[] body = IOUtils.toByteArray(getAssets().open(gifFile));
            gifImageView.setBytes(body);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageEquip= (ImageView) findViewById(R.id.ejer10);
        imageEquip.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then opens the detail screen with the title, description, GIF file name
                // and the ejercicioVideo string as extras.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Default preferences holding the "voz" switch for spoken messages and the "pito" switch
        // for the whistle; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a literal, so duration is 40 seconds here.
        duration= Integer.parseInt("40");

        //subscribe function
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is stored true the banner is hidden (the nested
        // checks only hide it again), otherwise an ad is requested whatever the biyearly and
        // yearly flags hold.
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


        ImageView mContinuar = findViewById(R.id.continuar);
        mContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also triggered from onStart through performClick to resume after the activity
                // was stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time recorded by a tick, not from the full
                // duration. Any timer still running is cancelled first; pausing itself works only
                // through the isPaused and isCanceled flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer in onCreate.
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

                // ttsManager is assigned later in onCreate, but clicks are handled on the main
                // thread only after onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView mPausa = findViewById(R.id.pausa);
        mPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; timeRemaining keeps the last ticked value for
                // continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to P10 with no transition animation and announces this exercise's
                // name; the flags make the old timer stop updating views after this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to P11, the same screen the countdown reaches on its own, announcing
                // ejercicioNext.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(pausa);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back button both open the quit confirmation and pause
                // the timer.
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses, then shares a fixed text through the system chooser; nothing here
                // resumes the timer afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Assigned before the timer starts at the end of onCreate, so the first tick finds it set.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // flip the progress bar so that it drains in the opposite direction
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners that use it are registered, but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // set the duration of the countdown timer in milliseconds
        long millisInFuture = duration * 1000L;
        long countDownInterval = 100; //0.1 seconds

        // First run of 40000 ms, ticking every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and exit handlers stop it by setting these flags; it then cancels itself
                // here.
                if (isPaused || isCanceled) { // Check if timer is paused or canceled
                    cancel();
                } else {
                    // Example with duration 40: the divisor is 400, so 40000 ms left gives
                    // progress 100 and 10000 ms gives 25, while 12345 ms shows the label 12, since
                    // integer division truncates.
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
        };
        // Started last, so every view and field its callbacks touch is already set.
        countDownTimer.start();


    }

    @Override
    protected void onStart() {
        // onStart also runs right after onCreate; resumeOnStart is false then, so only a restart
        // after onStop resumes the count.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Interrupts only a countdown that is actually running; a user pause or a departure is
        // left as it is, so returning does not resume it automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses in the meantime.
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog that is built and shown from its constructor; callers keep no reference
     * to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside dismisses it like the close and continue buttons; all
            // three leave the timer paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Quitting marks the timer cancelled, finishes this activity and the ones
                    // below it with the same affinity, then starts Clase6Nivel1Entreno5.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    /**
     * Called from either timer's onFinish: it empties the bar, plays the whistle and announces the
     * next exercise when enabled, then replaces this screen with P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(siguiente);
        }
        startActivity(new Intent(this, P11.class));
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner () {
        // Requests an ad with DEVICE_ID registered as a test device.
        AdRequest adRequestBottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottomBanner);
        // Both listener callbacks are empty, so loading or closing the ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    /**
     * The ad view is resumed, paused and destroyed along with the activity.
     */
    @Override
    public void onResume() {
        super.onResume();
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
