/*
 * Runs a 10-second rest countdown before an exercise in a workout sequence. It shows the upcoming
 * exercise's title and an animated GIF loaded from assets, with the remaining seconds as digits
 * and on a progress bar. When the countdown ends it plays a whistle and/or speaks the exercise
 * name, depending on preferences, then opens MainActivity22. The click handlers and lifecycle
 * callbacks share two flags, isPaused and isCanceled; any running timer checks them on each tick
 * and cancels itself. The continue button builds a fresh timer from the last recorded
 * timeRemaining, and onStop/onStart use resumeOnStart to pause the countdown while the screen is
 * hidden and resume it afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Countdown length in seconds; it sets both the timer length and the divisor for the progress
     * percentage.
     */
    private int duration;

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    private TextView textView;

    /**
     * Set by every pause-like action; a running timer sees it on its next tick (at most 100 ms
     * later) and cancels itself.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves via the arrows or the exit dialog, so no further tick updates the
     * views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that was not paused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that the next onStart resumes
     * it.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Reads a purchase flag from the private preference file; an item that was never saved reads
     * as false.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item,false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns; its success
        // result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name of the previous exercise, spoken when the left arrow goes back to it.
        ejercicio0Name = getResources().getString(R.string.barra_m1_11);

        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        TextView ejercicioTextView = findViewById(R.id.titulo);

        ejercicioTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory because the view is fed raw bytes rather than a
        // stream.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (
                IOException ex) {
            // missing asset: screen stays without animation
        }

        final ImageView ejercicio22 = findViewById(R.id.ejer22);
        ejercicio22.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN recolours the icon's opaque pixels with the red colour and keeps its
        // transparency.
        ejercicio22.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it stays paused until the continue
        // button is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner loads; the biyearly and yearly checks
        // run only when it is already set, and they apply the same hidden state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed to 10, so the countdown lasts 10 seconds.
        String valorSuperSet = "10";

        duration = Integer.parseInt(valorSuperSet);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side as the value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 10 * 1000 = 10000 ms, computed in int and then widened to long.
        long timeToCount = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown by its constructor, so the reference is not kept.
                new DialogInfoSuperSet(Pause_22.this);
            }
        });

        // Ticks every 100 ms; pausing never stops a timer directly, the next tick sees the flags
        // and cancels it.
        countDownTimer = new CountDownTimer(timeToCount, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 scales the value to 0–100. Example: with duration 10 the
                    // divisor is 100, so 7500 ms left gives 75 percent and the text shows 7.
                    int percent = (int)(millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished; // keep track of the time remaining
                }
            }
            public void onFinish() {
                // Whistle and voice are both on unless the preferences "pito" and "voz" were saved
                // as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2Name = ejercicioName;
                    ttsManager.initQueue(ejercicio2Name);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this screen and the screens beneath it in the same task,
                // so back does not return to the rest countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView btnCerrar = findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the exit dialog is open; closing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Continue resumes after any pause: it clears both flags and replaces the old timer with a
        // new one that starts from timeRemaining.
        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioC = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioC);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining; // use the timeRemaining variable to continue counting down

                // Cancelling first stops the old timer from also ticking and finishing if continue
                // is pressed while it still runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the remaining
                // time. Example: paused at 4300 ms, it resumes at 4 seconds and 43 percent.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int)(millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished; // keep track of the time remaining
                        }
                    }
                    // Reaching this point means the countdown fully ran out, so it moves on to the
                    // exercise screen just like the first timer.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio2Name = ejercicioName;
                            ttsManager.initQueue(ejercicio2Name);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set, so the running timer stops on its next tick and keeps the
                // last timeRemaining for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioA = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioA);
                }
            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the screen changes so that the running timer stops at
                // its next tick and cannot also fire onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio1Name = ejercicio0Name;
                    ttsManager.initQueue(ejercicio1Name);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Only this screen is finished here, unlike the countdown's finishAffinity.
                finish();
            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and goes straight to the exercise, with no
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio2Name = ejercicioName;
                    ttsManager.initQueue(ejercicio2Name);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        // The GIF restarts on every start, even while the countdown stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the restart takes the same path as
            // a user pressing it, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while the countdown is actually running; a countdown the user paused stays
        // paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the flag alone would stop the timer only at its next
            // tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks for confirmation through
        // the exit dialog.
        new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog as soon as it is constructed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Setting isCanceled before finish() ensures the paused timer is not resumed;
                    // the class list screen opens next.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            // Only dismisses the dialog; the countdown resumes only from the continue button on
            // the screen.
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void setUpBottomBanner() {
        // Requests from the device named by DEVICE_ID are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks guard the banner forwarding calls in onResume, onPause and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the screen is in the background stops its refresh work;
            // onResume restarts it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            // Releases the banner's resources when the screen is destroyed.
            mBottomBanner.destroy();
        }
    }
}
