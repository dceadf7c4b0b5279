/*
 * Runs one timed exercise screen of a workout. onCreate fills in the exercise title, loads its
 * animated GIF from assets, wires the buttons and starts a 35-second countdown that drives the
 * timer text and a reversed progress bar. The buttons and lifecycle callbacks stop the running
 * countdown through the shared flags isPaused and isCanceled, while timeRemaining keeps the last
 * tick so the continue button can start a new timer from there. When the countdown ends, or the
 * right arrow is pressed, the screen opens Pause_13 and finishes; the left arrow opens Pause_12
 * instead. Spoken prompts and the whistle follow the "voz" and "pito" default preferences, and a
 * banner ad loads unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Exercise length in whole seconds, set once in onCreate; it also serves as the progress
     * divisor, so it must stay positive, since zero would make the tick division throw
     * ArithmeticException.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause and by every button that covers or leaves the screen; only the continue handler
     * clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that passed the flag check; the continue handler restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was still running, so onStart restarts it by itself; a
     * countdown the user had already paused stays paused on return.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Default preferences holding the "voz" and "pito" switches, kept apart from the PREF_FILE
     * store used for subscription flags.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags are private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        ejercicioNext = getResources().getString(R.string.man_m9_3);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view, which
            // animates them.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, because the anonymous click listener below can only capture final locals.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejercicio = findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown at its next tick while the detail screen is open; onStop
                // then finds it paused and leaves resumeOnStart false, so the user resumes with
                // continue.
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity12.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        // Exercise duration in seconds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "35";
        // 35 here becomes 35000 ms for the timer and a progress divisor of 35 * 10 = 350.
        duration = Integer.parseInt(time);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is what shows it; the countdown stays paused until
                // continue is pressed.
                new DialogInfoClase9Entreno6(MainActivity12.this);
            }
        });

        // admob bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides: when it is true the banner is hidden and the inner
        // checks just hide it again; when it is false an ad loads whatever the biyearly and yearly
        // flags hold.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a new timer from the last recorded tick, e.g. 20000 ms if paused at 20
                // seconds left.
                long timeRemainingFromPause = timeRemaining;
                // Cancels the previous timer first; otherwise pressing continue while it runs
                // would leave the older timer ticking alongside the new one, both writing
                // timeRemaining and both reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingFromPause, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Example: 17500 ms left gives 17500 / 350 = 50.
                            progressBar.setProgress(progress);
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
                // Voz ON/OFF
                if (sharedPref.getBoolean("voz", true)){
                    // Spoken only when "voz" is true, which is also the default when the
                    // preference was never set.
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause leaves isCanceled false; the running timer sees isPaused and cancels
                // itself on its next tick.
                gifImageView.stopAnimation();

                // Voz ON/OFF
                if (sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        // Open Pause_12 on clicking the left ImageView
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags make the timer cancel on its next tick, because this activity
                // finishes right after starting the next screen.
                isCanceled = true;
                // Voz ON/OFF
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    // Announces the current exercise name, whereas the right arrow and the
                    // countdown end announce ejercicioNext.
                    String ejercicioNom = ejercicioName;
                    String textToSpeak = text1 + ejercicioNom;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Open Pause_13 on clicking the right ImageView
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Voz ON/OFF
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String ejercicioNom = ejercicioNext;
                    String textToSpeak = text1 + ejercicioNom;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first and the countdown is paused just after; closing the
                // dialog without leaving does not resume it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction from its normal fill as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize the TTS
        ttsManager = new TTSManager();
        // Created here, after the listeners that use it; that order holds because no click can
        // arrive before onCreate returns.
        ttsManager.init(this);

        // The 1000L literal keeps the multiplication in long arithmetic.
        long durationInMillis = duration * 1000L;

        // Start the countdown
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing or leaving only sets a flag, and the timer cancels itself on its next
                // tick, up to 100 ms later. The last value written to timeRemaining is where a
                // resume starts from.
                if (!isPaused && !isCanceled) {
                    // Update the progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Integer division truncates: the first tick at about 34999 ms shows "34" and
                    // progress 34999 / 350 = 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
        // Restarts the GIF on every start, since the info, share and close handlers and onStop all
        // stop it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler as if tapped: a new timer from timeRemaining, plus its
            // spoken prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; the timer is cancelled directly here rather than
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // super is not called, so back never closes the screen directly; it opens the leave dialog
        // and pauses.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog; the instance itself is never kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnDialogCAncel = dialog.findViewById(R.id.buttonCerrar);
            Button btnDialogCSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnDialogCKeep = dialog.findViewById(R.id.buttonContinuar);

            btnDialogCAncel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnDialogCSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before finishing, so its next tick stops it
                    // and onStop does not set resumeOnStart.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno10.class);
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });

            btnDialogCKeep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from the onFinish of both timers, the original and any restarted by continue.
     */
    private void onCountdownFinish() {
        // Countdown finished, perform desired action
        progressBar.setProgress(0);

        // Pito ON/OFF
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz ON/OFF
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String ejercicioNom = ejercicioNext;
            String textToSpeak = text1 + ejercicioNom;
            ttsManager.initQueue(textToSpeak);
        }

        // Same destination and announcement as the right arrow, so finishing the time and skipping
        // forward lead to the same place.
        Intent i = new Intent(this, Pause_13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request tagged with DEVICE_ID and loads it into the banner; both listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with this screen.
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
