/*
 * Shows a ten-second "get ready" countdown before an exercise, with its animated GIF playing. When
 * the countdown ends it whistles, speaks the exercise name, opens the next workout screen and
 * clears the task. Every control that interrupts the countdown sets isPaused, and each timer
 * checks that flag on every tick and cancels itself. Continue builds a fresh timer from
 * timeRemaining. onStop and onStart share resumeOnStart, so a countdown running when the screen is
 * hidden resumes when it becomes visible again. The arrow buttons jump to the previous or next
 * workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity{

    /**
     * Name of the preferences file holding the subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick; setting it is all a handler needs to do to stop the countdown, so
     * handlers never hold a timer reference for pausing.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, so onStop can tell a deliberate exit from a
     * countdown that should resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick; it starts at 0 and is the total for the timer
     * that continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so with no saved subscription the ad banner is
     * loaded.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);
        // ejercicio0Name is spoken when the left arrow returns to the previous exercise;
        // ejercicioName titles the screen and is spoken on finish or on the right arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m2_14);
        ejercicioName = getResources().getString(R.string.man_m2_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_8);
        ejercicioGif = "man_m2_8.gif";
        ejercicioVideo = "UsZvVJwWlQw";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read from assets into memory and handed to the view; on IOException the
        // view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex) {
        }

        ImageView imageView = (ImageView) findViewById(R.id.ejer20);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo);
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = (ImageView) findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_b_02);


        // Final copies so the anonymous click listener below can capture them.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag chooses between hiding the banner and loading an ad; the nested
        // checks only hide it again.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the "pito" whistle and "voz" voice toggles, both treated as on
        // when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it is also the divisor basis for the progress calculation
        // in both timers.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite end as its progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_20.this);

        // Ten seconds becomes 10000 ms.
        long totalDuration = duration * 1000;

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_20.this);
            }
        });


        // Ticks every 100 ms. A paused or cancelled state stops the timer on its next tick rather
        // than at the click.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 7300 ms shows "7".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Gives the percentage of the full duration left: with duration 10 the divisor
                    // is 100, so 10000 ms gives 100 and 7300 ms gives 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so a pause keeps the value from the last live
                    // tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            // After the optional whistle and spoken name, opens MainActivity20 without a
            // transition; finishAffinity removes this screen and those below it in the task, so
            // back cannot return to the countdown.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String cuentaAtras = ejercicioName;
                    ttsManager.initQueue(cuentaAtras);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Opens the exit confirmation and pauses; the running timer cancels itself on its next
        // tick.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown so it does not run out while the chooser is open.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Resumes the countdown by replacing the timer, not by restarting the old one.
        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or it would cancel
                // itself on its first tick.
                isCanceled = false;


                // Snapshot taken before the old timer is cancelled. The cancel keeps two timers
                // from driving the same views.
                long timeRemaining2 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar resumes at the level
                            // where it stopped: 7300 ms remaining still shows 73.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: optional whistle and spoken name, then the
                    // next workout screen replaces the whole task.
                    public void onFinish() {

                        String cuentaAtras = ejercicioName;


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(cuentaAtras);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        // Only raises the flag; timeRemaining keeps the last tick's value for continue.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });


        // Setting both flags stops the running timer. finish() closes only this screen, unlike the
        // finishAffinity used when the countdown completes.
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioActual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioActual);
                }

                Intent data = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(data);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the remaining countdown and goes straight to the workout screen without whistle or
        // progress reset.
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);
                }

                Intent data = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(data);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Restarts the GIF whenever the screen becomes visible. If onStop interrupted a running
     * countdown, clicking continue programmatically restarts it from timeRemaining, including the
     * spoken continue prompt when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a running countdown is marked for resumption, so one the user paused stays paused on
     * return. The timer is cancelled directly here as well as through the flag.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so back never leaves directly; the confirmation dialog decides.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set the activity's isCanceled and call finish; constructing
     * it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, leaving the countdown paused until continue is
            // pressed.
            dialog.setCancelable(true);
            // A transparent window lets the layout's own background shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogContinue = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button dialogExit = (Button) dialog.findViewById(R.id.buttonSalir);


            // Close and continue only dismiss; neither restarts the countdown, which waits for the
            // screen's continue button.
            dialogClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();


                }
            });

            // isCanceled keeps onStop from setting resumeOnStart as this screen closes, then the
            // class list is opened.
            dialogExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));

                }
            });
            dialogContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner. The
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * Banner resumes with the activity; the null check covers a banner reference that was never
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Banner pauses with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Banner is destroyed with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
