/*
 * Runs a 95-second countdown screen before one exercise of a workout sequence. It shows that
 * exercise's name, an animated GIF read from assets and a progress bar, and optionally a bottom ad
 * banner. When the count reaches zero it can blow a whistle and speak the exercise name, then
 * opens MainActivity13 and closes this screen. The timer callbacks and all buttons share the
 * isPaused, isCanceled and timeRemaining fields. Pause only raises a flag that the next tick
 * obeys. Continue builds a fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to
 * replay a Continue click after the screen returns from the background.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    //prototipos de Ads
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as the test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //pref
    private SharedPreferences sharedPref;
    /**
     * Receives the whole seconds left, written by each running tick.
     */
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it feeds both the starting milliseconds and the divisor that
     * turns remaining milliseconds into bar progress.
     */
    private int duration;
    String ejercicio0Name;
    /**
     * Built and initialised in onCreate, then used by the timers and buttons to queue spoken text
     * when the "voz" preference allows it.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Setting this does not stop the timer directly: the next onTick sees it and cancels that
     * timer, so every pause path only needs to set the flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by the arrows or the exit dialog, so a still-queued tick cancels
     * itself instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; Continue restarts from this value,
     * so it must be written on every such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes automatically; a
     * user-paused screen stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the default preferences that hold the "pito" and "voz" toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, so this reads the file that only this app can access.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name spoken when the left arrow leads back to MainActivity12.
        ejercicio0Name = getResources().getString(R.string.man_m2_9);
        // Name of the upcoming exercise, shown as the title, passed to the detail screen and
        // spoken when the countdown ends or the right arrow is pressed.
        ejercicioName = getResources().getString(R.string.barra_m2_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_15);
        ejercicioGif = "barra_m2_15.gif";
        ejercicioVideo = "MJ56DT34U64";
        TextView exer = (TextView) findViewById(R.id.titulo);
        exer.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory and hands the bytes to the GIF view; an IOException
        // leaves the view without bytes while the rest of setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Images
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        //info
        final String title = ejercicioName;
        // Local final copies let the anonymous click listener below send the values as extras to
        // DetailActCls.
        final String description = ejercicioDesc;
        final String gifImage = ejercicioGif;
        final String videoImage = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses both the animation and the countdown; because
                // isPaused is then true, onStop does not mark the timer for auto-resume, so the
                // user must press Continue after coming back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifImage);
                i.putExtra("video", videoImage);
                startActivity(i);
            }
        });

        //------------------------------------------------------------------------------------------
        //                          Bottom Banner Admod
        //------------------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, since all three branches set it
        // GONE; the biyearly and yearly flags are read only when the monthly one is true. If the
        // monthly flag is false, an ad is requested instead.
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

        //------------------------------------------------------------------------------------------
        //                     Timer
        //------------------------------------------------------------------------------------------
        TextView activityText = (TextView)findViewById(R.id.textPausa);
        activityText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 95, so the timer below starts at 95 * 1000 = 95000 ms.
        duration = Integer.parseInt("95");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar draw from the other side as progress falls toward
        // zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timer = duration * 1000;

        //                           Info
        //----------------------------------------------------------------------------------------//
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and animation while the super-set info dialog is built; the
                // constructor is relied on to show it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(Pause_13.this);
            }
        });

        //                           Timer
        //----------------------------------------------------------------------------------------//
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 94999 ms shows as 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining ms divided by duration * 10, here 950, gives 100 at 95000 ms, 50
                    // at 47500 ms and 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state ends this timer on its next tick; timeRemaining
                    // keeps the value from the previous tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both "pito" and "voz" default to true, so sound and speech play unless they were
                // switched off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String activityText = ejercicioName;
                    ttsManager.initQueue(activityText);
                }

                progressBar.setProgress(0);
                Intent jump = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(jump);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity13 does not return here.
                finishAffinity();
            }

        };countDownTimer.start();

        //                       Cerrar Pantalla
        //----------------------------------------------------------------------------------------//
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown; dismissing the dialog leaves
                // it paused until Continue is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //                         Compartir
        //----------------------------------------------------------------------------------------//
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //                         Continuar
        //----------------------------------------------------------------------------------------//
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copies the remaining time before the old timer is cancelled, so the new timer
                // resumes from the last tick written.
                long remainingTime = timeRemaining;

                // Cancelling first means no second timer keeps ticking alongside the new one after
                // repeated presses.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the original duration as divisor, so the bar continues from
                            // where it stopped; 40000 ms left gives 40000 / 950 = 42.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //store remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent jump = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(jump);
                        overridePendingTransition(0, 0);
                        // Same finish path as the first timer: signal, open MainActivity13, then
                        // close the task's related activities.
                        finishAffinity();
                    }

                };countDownTimer.start();
            }
        });

        //                          Pause
        //----------------------------------------------------------------------------------------//
        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick; timeRemaining keeps the time from the last
                // unpaused tick for Continue to use.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String activityText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(activityText);
                }
            }
        });

        //                       Ejer Anterior
        //----------------------------------------------------------------------------------------//
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a tick still pending after navigation cancels the
                // timer instead of touching views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String activityText = ejercicio0Name;
                    ttsManager.initQueue(activityText);
                }
                Intent jump = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(jump);
                overridePendingTransition(0, 0);
                // Only this activity closes here, unlike the natural end of the countdown which
                // uses finishAffinity.
                finish();
            }
        });

        //                       Sig Ejercicio
        //----------------------------------------------------------------------------------------//
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead stops the countdown the same way as going back.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String activityText = ejercicioName;
                    ttsManager.initQueue(activityText);
                }
                Intent jump = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(jump);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the Continue button, which resets both flags, rebuilds the timer from
            // timeRemaining and may speak the resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a screen that was already paused or cancelled is left
        // as it is and is not resumed by onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, since ticks may not arrive while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //dialog Salir
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less dialog with a transparent background; its close and
         * continue buttons only dismiss it, and the countdown stays paused.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving so pending ticks stop, then
                    // opens the Clase10ActivityEntreno13 screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
                }
            });

            buttonContinuar.setOnClickListener(new Button.OnClickListener() {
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
        // super is not called, so Back never closes the screen directly; it shows the exit dialog
        // and pauses the countdown and animation.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    //------------------------------------------------------------------------------------------
    //                                       AdMob Bottom Banner
    //------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {

        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    //------------------------------------------------------------------------------------------
    //                                       resume, pause, destroy AdMob
    //------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against a banner that findViewById did not find; a banner hidden
        // by subscription still gets these lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner's activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
