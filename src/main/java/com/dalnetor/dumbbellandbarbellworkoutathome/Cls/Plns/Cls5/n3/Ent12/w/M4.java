/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * gif from assets, counts down 40 seconds with a text readout and a progress bar, and then opens
 * P5. The countdown state lives in the isPaused, isCanceled and timeRemaining fields, which both
 * timers, the buttons and the lifecycle callbacks read and write. A paused or cancelled timer
 * stops itself on its next tick, and the continue button builds a fresh timer from timeRemaining.
 * Speech and a whistle depend on default preferences, and a bottom banner ad is shown unless a
 * subscription flag is stored in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Names the private preferences file that holds the subscription flags, kept apart from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, share and close actions; a running timer checks it on every tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the exit dialog, so a timer still ticking
     * cancels itself on its next tick.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Milliseconds left, copied from each accepted tick; it is the start value for the timer built
     * by the continue button, and it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * then restarts it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, also used as the base of the progress divisor.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY, false);
    }
    public void saveSubscribeItemValueToPref(final String KEY, final boolean VALUE) {
        // commit() writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        getPreferenceEditObject().putBoolean(KEY, VALUE).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno12 informacion = new DialogInfoClases5Nivel3Entreno12(M4.this);
            }
        });
        // The shown exercise and the one announced next are fixed here; ejercicioNext is spoken
        // before moving on to P5.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView imageActividad = (ImageView) findViewById(R.id.image);
        imageActividad.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        byte[] bytes = null;
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is dropped and the screen shows
        // no animation, while the countdown still starts below.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

//info
        final String title = ejercicioName;
        // Final copies let the click listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imgEjer = (ImageView) findViewById(R.id.ejer4);
        imgEjer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Because isPaused is set before the detail screen opens, the onStop that follows does not
        // arm resumeOnStart. On return the gif restarts, but the countdown waits for continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the three stored flags is enough to hide the banner, and
            // setUpBottomBanner is then never called.
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            setUpBottomBanner();
        }
//botoncontinuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Restarts the countdown from timeRemaining rather than from the full duration. Any
        // existing timer is cancelled first, so the old one does not keep ticking beside the new
        // one.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A tick arriving after pause or cancel stops the timer without touching
                        // the views or timeRemaining, so the saved value is always the last
                        // accepted tick.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 40 the divisor is 400: 40000 ms left gives 100, 20000
                            // gives 50, and 399 or less gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks only when "voz" is true, which is also the default when the key is
                // absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String aSpeakText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(aSpeakText);
                }
            }
        });
// botonpausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Unlike the arrow buttons, pause leaves isCanceled false, so continue can pick up from
        // timeRemaining.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String aSpeakText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(aSpeakText);
                }
                isPaused = true;
            }
        });
// botonleft
        ImageView left = (ImageView) findViewById(R.id.left);
        // Stops the countdown for good, announces this exercise by name, and replaces this screen
        // with P4 without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String aSpeakText = getResources().getString(R.string.pausa);
                    String aSpeakTextok = ejercicioName;
                    ttsManager.initQueue(aSpeakText +  aSpeakTextok);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes this screen from the back stack, so going back from P4 does not
                // return here.
                finish();
            }
        });
// botonright
        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left arrow but opens P5 and announces ejercicioNext, matching
        // onCountdownFinish apart from the whistle and the progress reset.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String aSpeakText = getResources().getString(R.string.pausa);
                    String aSpeakTextok = ejercicioNext;
                    ttsManager.initQueue(aSpeakText +  aSpeakTextok);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
// botoncerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // Pauses the countdown behind the exit dialog, whose constructor shows it at once.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina NewDialog = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
// botonshare
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a fixed plain-text message through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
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
        // Rotated 180 degrees so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Built before onCreate returns, so any click handler above finds it ready.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 seconds becomes 40000 ms; duration * 1000 is int arithmetic, which fits for this
        // value.
        final long duracionMillis = (duration * 1000);

        // The first timer starts at the full duration with a 100 ms tick and uses the same flag
        // checks as the continue timer.
        countDownTimer = new CountDownTimer(duracionMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
//TIEMPOCUENTA
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }
//onStart
    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its handler, so the restart runs from
            // timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
//onStop
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
//botónvolver
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of calling super, so it does not finish the activity
        // by itself.
        DialogCerrarRutina NewDialog = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//temporizador
    private void onCountdownFinish() {
        // Reached from either timer's onFinish; the bar is cleared explicitly because the last
        // accepted tick may have left a non-zero value.
        progressBar.setProgress(0);
        // The whistle uses its own "pito" flag, default true, independent of the voice setting.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String aSpeakText = getResources().getString(R.string.pausa);
            String aSpeakTextok = ejercicioNext;
            ttsManager.initQueue(aSpeakText +  aSpeakTextok);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

// DialogCerrarWorkout

    private class DialogCerrarRutina {
            /**
             * Builds and shows a titleless dialog on a transparent window background. The close
             * icon and the continue button only dismiss it, leaving the countdown paused until the
             * screen's continue button is pressed.
             */
            private DialogCerrarRutina(Context context) {

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                // Cancelable, so back or an outside touch also dismisses it without resuming the
                // countdown.
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setContentView(R.layout.dialog_cerrar_rutina);

                ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button cerrar2 = (Button) dialog.findViewById(R.id.buttonSalir);
                Button cerrar3 = (Button) dialog.findViewById(R.id.buttonContinuar);

                cerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                cerrar2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCanceled = true;
                        // isCanceled has already stopped any ticking timer; finishAffinity() then
                        // closes this activity and those below it in the task that share its
                        // affinity, before C5N3E12 is started.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), C5N3E12.class));
                    }
                });
                cerrar3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }

// AdMob
    private void setUpBottomBanner() {

        // Loads a single request into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

//AdMob
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden for subscribers, so the
        // banner still receives the resume, pause and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
//AdMob
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
//AdMob
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
