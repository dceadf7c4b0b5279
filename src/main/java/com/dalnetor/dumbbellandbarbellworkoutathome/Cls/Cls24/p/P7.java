/*
 * Runs one timed exercise step: it shows a title and an animated GIF from assets, counts down 50
 * seconds on a text label and a progress bar, then whistles, speaks ejercicioName and opens M7.
 * Pausing works by flags: every control that stops the countdown sets isPaused or isCanceled, and
 * the running timer checks them on each 100 ms tick and cancels itself, leaving timeRemaining at
 * the last tick's value. The continue control builds a new timer from timeRemaining, and onStop
 * and onStart reuse that control to suspend and resume the countdown while the screen is out of
 * view. Other controls open a detail screen, an info dialog, a share chooser, an exit dialog, or
 * the neighbouring screens M6 and M7, with speech and whistle switched by the "voz" and "pito"
 * settings. A bottom banner ad is loaded unless one of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {


    TextView textView;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so changing it
     * rescales the bar automatically.
     */
    int duration;
    ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;
    private GifImageView gifImageView;

    // Control variables
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit actions; unlike a plain pause, the continue control clears
     * it again as well.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused; the continue control restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only what the
     * activity itself paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;


    /**
     * Store for the subscription flags, separate from the default preferences that hold the "voz"
     * and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER"; // test

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Set up data
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";

        // Exercise name
        TextView ejercicioNameText = findViewById(R.id.titulo);
        ejercicioNameText.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // with an empty GIF view.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView imagen7 = findViewById(R.id.ejer7);
        imagen7.setImageResource(R.drawable.ic_ejercicios);
        imagen7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen8 = findViewById(R.id.image);
        imagen8.setImageResource(R.drawable.clases_24);

        // Local copies read by the info click listener below; ejercicioGif and ejercicioVideo here
        // shadow the fields of the same name.
        String ejercicioNombre = ejercicioName;
        String ejercicioDescripcion = ejercicioDesc;
        String ejercicioGif = this.ejercicioGif;
        String ejercicioVideo = this.ejercicioVideo;

        /*INFO*/
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only raises the flag; the timer stops itself on its next tick, within about 100
                // ms.
                isPaused = true;

                Intent intent = new Intent(P7.this, DetailActCls.class);

                intent.putExtra("titulo", ejercicioNombre);
                intent.putExtra("desc", ejercicioDescripcion);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three stored flags hides the banner; the ad request is made only when all
        // are false or missing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches; both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("50"); // seconds
        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so its fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);



        // 50 * 1000 = 50000 ms, computed in int before widening to long.
        long durationMillis = duration * 1000;// 1000 ms = 1 seg
        // 60000 - 60 seg
        // 10000 - 10 seg

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The dialog is left to show itself; only the GIF and the pause flag are handled
                // here.
                new DialogInfoClases24NoEquip(P7.this);
            }
        });


        // Ticks every 100 ms; onTick receives the milliseconds left, which drive the label, the
        // bar and timeRemaining.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Paused or canceled: the timer stops here, leaving timeRemaining at the
                    // previous tick's value.
                    cancel();
                } else {
                    // Integer division truncates, so 49,900 ms shows as 49 and the label reads 0
                    // during the last second.
                    long progress = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(progress));

                    // With duration 50 the divisor is 500, so 50,000 ms gives 100 and 25,000 ms
                    // gives 50: the remaining share of the full duration as a percentage.
                    long taskProgress = millisUntilFinished / (duration * 10);
                    progressBar.setProgress((int) taskProgress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Sound and speech each follow their own setting, and the screen change below
                // happens either way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                String tm = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(tm);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Unlike the left and right buttons, natural completion uses finishAffinity(),
                // closing this activity together with the activities of the same affinity below it
                // in the task.
                finishAffinity();
            }
        }.start();


        ImageView salir7 = findViewById(R.id.buttonClose);
        salir7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown; dismissing the dialog does not
                // resume it, and only the continue control does.
                new P7.DialogCerrarRutina(P7.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        ImageView share7 = findViewById(R.id.buttonShare);
        share7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Opening the chooser pauses the countdown as well.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the localized "continue" string when speech is enabled.
                String tm = getResources().getString(R.string.sn_weiter);
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(tm);
                }

                gifImageView.startAnimation();

                isPaused = false;
                // Clearing isCanceled too allows a resume after a left, right or exit action has
                // set it.
                isCanceled = false;

                // Reanudar la temporización
                if (countDownTimer != null) {
                    // Cancels any timer still running so that two timers never tick against the
                    // same fields.
                    countDownTimer.cancel();
                }
                // A new timer starts from the saved remaining time while the progress divisor
                // still uses the full duration, so a resume at 20,000 ms puts the bar at 40, where
                // it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long progress = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(progress));

                            long taskProgress = millisUntilFinished / (duration * 10);
                            progressBar.setProgress((int) taskProgress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tm = ejercicioName;
                            ttsManager.initQueue(tm);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // Announces the pause only when speech is enabled; the countdown halts at the next
                // tick.
                String tm = getResources().getString(R.string.sn_pause);
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(tm);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled makes the running timer cancel itself on its next tick instead of
                // finishing and opening M7 as well.
                isCanceled = true;

                // Speaks ejercicio0Name before switching to M6, while the right button speaks
                // ejercicioName.
                String tm = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(tm);
                }

                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finish() removes only this activity, so earlier screens in the task stay behind
                // M6.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                String tm = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(tm);
                }

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click so that a later onStart does not resume
        // twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue control, which restarts speech, GIF and a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended here; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Botón SALIR DE AQUÍ
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is all a caller
         * needs to do.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press or a tap outside dismisses the dialog like the close and continue
            // buttons, and none of them restarts the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            //Objects
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish() so that a timer that has not yet seen the flag cancels
                    // itself instead of opening M7.
                    isCanceled = true;

                    finish();
                    Intent intent = new Intent(getApplicationContext(), Cl24Act.class);
                    startActivity(intent);

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the exit dialog and pauses
        // like the close button.
        new P7.DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The request registers DEVICE_ID through addTestDevice before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so a failed load or a closed ad leaves the screen
            // unchanged.
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, even when it is hidden and never loaded an ad.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
