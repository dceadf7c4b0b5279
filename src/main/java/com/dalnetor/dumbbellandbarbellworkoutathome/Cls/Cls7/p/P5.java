/*
 * Runs one timed exercise screen in a workout sequence: an animated GIF from assets, a 40-second
 * countdown with a progress bar, optional whistle and spoken cues, and a bottom ad banner unless
 * the monthly subscription flag is set. onCreate wires every view and starts the first
 * CountDownTimer. Pause, info, share, close and back only set isPaused, and the running timer
 * cancels itself on its next tick. The continuar button builds a replacement timer from
 * timeRemaining, and onStop/onStart reuse that path to pause and resume when the screen is hidden.
 * A finished timer or the right arrow opens M5, the left arrow opens M4, and the close dialog's
 * exit button opens Cl7Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    private AdView mBottomBanner;

    //========================================================
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Private preferences file read for the subscription flags, kept apart from the default
     * preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * isPaused is set by pause, info, share, close and back, while isCanceled is set only when
     * leaving the screen; continuar clears both, and onStop treats the timer as running only when
     * both are false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, used as the start value when continuar rebuilds the
     * timer; stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only what the
     * user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length in seconds; it also scales the progress formula in both onTick bodies.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;


    //===========================

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get the subscribe item from preference by key
    public boolean getSubscribeItemValueFromPref(String key) {
        // Defaults to false, so a key never written counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Save subscribe item value to preference by key and value
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken by the left arrow and ejercicioName by the right arrow and at
        // the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.z18);
        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc = getResources().getString(R.string.Desc_z21);
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";

        ejer11 = findViewById(R.id.ejer11);
        // Hides five of the layout's exercise slots; the remaining ones stay as the layout defines
        // them.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory; on IOException the view stays empty and the rest
        // of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView icon5 = findViewById(R.id.ejer5);
        icon5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colors with colorRojo while keeping its alpha shape.
        icon5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        // Final locals fix the four values for the anonymous listener below.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; it continues only through
                // continuar or onStart.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P5.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //=============================================================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check for the ads and set up for bottom banner

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner is hidden whenever the monthly flag is true; the nested biyearly and
            // yearly checks only set the same GONE again.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached only when the monthly flag is false or missing.
            setUpBottomBanner();
        }
        //=============================================================

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 40 seconds.
        duration = Integer.parseInt("40") * 1;

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P5.this);

        // 40 * 1000 = 40000 ms for the first timer.
        long progress = duration * 1000;
        ImageView detail = findViewById(R.id.buttonInfoClases);

        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog opens with the countdown paused; closing it does not resume the
                // timer.
                new DialogInfoClases7NoEquip(P5.this);
            }
        });

        // Ticks every 100 ms, which bounds how late a pause takes effect.
        countDownTimer = new CountDownTimer(progress, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The pause button does not stop the timer directly. A flag makes it cancel itself
                // on its
                // next tick, within about 100 ms. timeRemaining keeps the last value shown, and
                // the continue button resumes from it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (P5.this.duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle plays unless "pito" was saved as false; a missing key means on.
                if (!sharedPref.getBoolean("pito", true)) {

                } else {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Same rule for spoken cues under the "voz" key.
                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities beneath this one in the task, so back
                // from M5 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses while the confirmation dialog is open; dismissing it leaves the countdown
                // paused.
                new P5.DialogCerrarRutina(P5.this);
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

                // Plain-text share through the system chooser; the countdown is paused before
                // leaving.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                P5.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!sharedPref.getBoolean("voz", true)) {
                } else {
                    // Speaks the resume cue before the timer restarts.
                    String nextExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextExercise);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long progress = timeRemaining;
                // Cancels any old timer so that two timers never tick at once, update
                // timeRemaining twice or both start M5.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the last tick value with the same 100 ms interval; the progress
                // formula still divides by 400, so resuming at 15000 ms shows 37.
                countDownTimer = new CountDownTimer(progress, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (P5.this.duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!sharedPref.getBoolean("pito", true)) {

                        } else {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same check as the first timer: speaks unless "voz" is false.
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P5.this, M5.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        // As in the first timer, closes this screen and those below it after
                        // starting M5.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick; timeRemaining keeps the value to resume from.
                isPaused = true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String nextExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextExercise);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel itself, so it can't reach onFinish
                // later and open M5 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                // Moves backward to M4 with no transition animation.
                Intent i = new Intent(P5.this, M4.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Only this activity closes here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same stop as the left arrow, so the abandoned timer can't start M5 a second
                // time.
                isPaused = true;
                isCanceled = true;

                if (!sharedPref.getBoolean("voz", true)) {

                } else {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Skips ahead to M5 without waiting for the countdown.
                Intent i = new Intent(P5.this, M5.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows the lifecycle. Leaving the screen pauses a running countdown, which
        // resumes here.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so a resume also plays its voice cue and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a screen the user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks through the same dialog as the close button and
        // pauses meanwhile.
        new P5.DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor; it keeps no reference after
     * construction.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it and, like the two dismiss buttons,
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so that the timer stops on its next tick and onStop
                    // does not mark the countdown for resume.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl7Act.class);
                    startActivity(intent);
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

    /**
     * Loads a banner ad for users without the monthly flag, using a request that registers
     * DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        //Ad request
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //AdListener for ad call back methods
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty; the banner shows whatever loads without extra
        // handling.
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
        // AdView needs resume and pause forwarded from the activity lifecycle; the null checks
        // guard calls made before the view is looked up.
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
        // Frees the AdView's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
