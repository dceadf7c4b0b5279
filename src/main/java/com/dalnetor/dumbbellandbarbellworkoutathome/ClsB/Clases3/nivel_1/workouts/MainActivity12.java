/*
 * Runs one timed exercise step of a workout: it shows the exercise title, a GIF read from assets
 * and a 35-second countdown with a shrinking progress bar, plus optional spoken cues and a
 * whistle. The flags isPaused and isCanceled are shared by every click handler and checked by the
 * running timer on each tick, so setting either one stops the countdown. The continue button then
 * builds a new timer from the last recorded timeRemaining. Finishing the countdown or skipping
 * forward opens Pause_13, skipping back opens Pause_12, and leaving through the close dialog opens
 * Clase3ActivityNivel_1. A banner ad is loaded unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Length of the countdown in seconds. It is also the divisor for the progress bar, so it must
     * stay non-zero.
     */
    private int duration;
    private ProgressBar progressBar;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that stops the exercise. The running timer reads it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, either by skipping or by exiting. Like isPaused, it
     * stops the timer on its next tick, and it also keeps onStop from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. It is the starting length for the timer the continue
     * button creates, so a resume picks up where the last tick left off.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running. onStart reads it so that returning
     * to the screen restarts the countdown, while a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for a product id, or false when none has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // The exercise's texts, GIF asset name and video id are fixed here. They feed the title
        // view, the spoken cues and the extras sent to the detail screen.
        ejercicioName = (getResources().getString(R.string.barra_m3_1));
        ejercicioDesc = (getResources().getString(R.string.Desc_barra_m3_1));
        ejercicioGif = ("barra_m3_1.gif");
        ejercicioVideo = ("UXKtMxFOe6M");
        ejercicioNext = (getResources().getString(R.string.barra_m3_12));

        //Cambiamos imagen y titulo del ejercicio
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        try {


            // Reads the whole GIF asset into memory before handing it to the view. If the asset
            // cannot be opened or read, the IOException is ignored and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
        // These final copies let the anonymous click listener below capture the exercise data.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Opening the detail screen pauses the countdown, so the user must press
                        // continue when they come back.
                        isPaused = true;
                        Intent i = new Intent(MainActivity12.this, DetailActCls.class);
                        i.putExtra("titulo", title);
                        i.putExtra("desc", desc);
                        i.putExtra("gif", gif);
                        i.putExtra("video", video);
                        startActivity(i);
                    }
                });


        //Añadimos los datos de configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtenemos el tiempo de duracion del ejercicio
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // The dialog is shown from its constructor, and the countdown stays paused
                        // until continue is pressed.
                        new DialogInfoWeider(MainActivity12.this);
                    }
                });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // The new timer starts from the remaining time captured at the last tick.
                        // Any old timer is cancelled first, so two timers never drive the views at
                        // once.
                        final long millis = timeRemaining;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(millis, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    // Integer division truncates the seconds, so 34999 ms shows as
                                    // 34.
                                    textView.setText("" + millisUntilFinished / 1000);
                                    // This maps the remaining time onto 0–100. With duration 35
                                    // the divisor is 350, so 35000 ms gives 100 and 17500 ms gives
                                    // 50.
                                    int progressbar = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progressbar);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            @Override
                            public void onFinish() {
                                onCountdownFinish();
                            }

                        }.start();
                        // Spoken cues default to on when the "voz" setting has never been saved.
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(pause);
                        }
                    }
                });
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }
                        isPaused = true;
                    }
                });
        ((ImageView) findViewById(R.id.left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set before leaving so that the timer cancels on its next
                        // tick instead of running on in the finished activity.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.pausa);
                            String pausa2 = ejercicioName;
                            ttsManager.initQueue(pause + pausa2);
                        }
                        // Going back opens Pause_12. finish() then removes this screen from the
                        // back stack, and the zero transition means no animation plays.
                        Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        ((ImageView) findViewById(R.id.right)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.pausa);
                            String skip = ejercicioNext;
                            ttsManager.initQueue(pause + skip);
                        }
                        // Skipping forward goes to the same Pause_13 screen and speaks the same
                        // cue as a countdown that runs out.
                        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping close pauses the countdown while the dialog is open. Only the
                        // dialog's exit button actually leaves the screen.
                        new DialogCerrarRutina(MainActivity12.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Opens a chooser to share a plain-text store link.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share with"));

                    }
                });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees so that it visibly empties in the opposite direction as
        // the progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The text-to-speech engine is created before the first timer starts. The click handlers
        // and onCountdownFinish all call it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This first timer runs the full duration and uses the same tick logic as the one the
        // continue button creates.
        final long millis = duration * 1000;

        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progressbar = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressbar);
                    timeRemaining = millisUntilFinished;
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
        // The animation restarts whenever the screen becomes visible, even if the countdown itself
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue button's handler, so the timer restarts from
            // timeRemaining and the "continue" cue is spoken if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is auto-paused here. One the user paused, or a screen
        // that is being left, is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key shows the exit dialog instead of closing the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog that is built and shown entirely in its constructor. The caller keeps
     * no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog with back or an outside touch has the same effect as the close
            // icon: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog
                    .findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog
                    .findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled stops the timer and tells onStop not to arm a resume
                    // before the activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(),
                            Clase3ActivityNivel_1.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // This only closes the dialog. The countdown does not restart until the screen's
            // continue button is pressed.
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
     * Called when a timer runs out. It empties the bar, plays the whistle if "pito" is on (the
     * default), speaks the next exercise's name if voice is on, and moves to Pause_13 without a
     * transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String skip = ejercicioNext;
            ttsManager.initQueue(pause + skip);
        }
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading into the banner.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The null checks guard the lifecycle calls, since mBottomBanner is only assigned partway
        // through onCreate.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused alongside the activity and resumed in onResume.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // The banner is destroyed with the activity so that it does not outlive it.
            mBottomBanner.destroy();
        }
    }
}
