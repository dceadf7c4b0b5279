/*
 * Runs one timed exercise screen of a workout. It shows a title, an animated GIF from assets and a
 * 35-second countdown that drives a text label and a progress bar. Only one timer is kept, in
 * countDownTimer: pausing sets isPaused so the timer's next tick cancels it, and resuming builds a
 * fresh timer from timeRemaining. When the count ends, or the right arrow is tapped, the screen
 * hands over to Pause_24, while the left arrow goes to Pause_23, and either way this activity
 * finishes. Voice prompts and a whistle depend on default preference flags, and a bottom ad banner
 * is shown unless a stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity23 extends AppCompatActivity {

    /**
     * Name of the private preference file holding the subscription flags. It is separate from the
     * default preferences, which are read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String SubscribeItem) {
        // A flag that was never stored reads as false, so an unknown subscription leads to ads
        // being requested.
        return getPreferenceObject().getBoolean(SubscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String SubscribeItem, boolean value) {
        // commit writes synchronously, and its boolean success result is ignored here.
        getPreferenceEditObject().putBoolean(SubscribeItem, value).commit();
    }

    /**
     * Speaks the prompts. It is created in onCreate before any click handler can run.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Set by the pause, info, share, close and back actions and by onStop. The running timer
     * checks it on each tick and cancels itself when it is set.
     */
    private boolean isPaused = false;

    /**
     * Marks that the screen is leaving the exercise through an arrow or the exit dialog. onStop
     * checks it so that a count that was left on purpose is not scheduled to resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last counted tick. The Continue handler restarts the timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so that onStart can resume it without a tap.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. It sets the timer length and also scales the progress value.
     */
    private int duration;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Titulo del ejercicio
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";
        ejercicioNext = getResources().getString(R.string.man_m6_8);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF Animation
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app's assets into memory. On an IOException the view
            // is left without an image, and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer23 = (ImageView) findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The flag is set first, so the countdown stops on its next tick while the detail
                // screen is open. That screen receives the title, description, GIF asset name and
                // video id.
                Intent intent = new Intent(MainActivity23.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                MainActivity23.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationMinutes = "35";
        // Parses to 35 seconds, a plain int used for both the timer length and the progress
        // scaling.
        duration = Integer.parseInt(durationMinutes);

        //Button Info
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity23.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. If it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state. Otherwise an ad is requested.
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

        //Button Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's remaining time, not the full duration. The old timer
                // is cancelled first, so its onFinish never runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // timeRemaining is in milliseconds, so the new timer runs only the rest of the
                // count, with the same 100 ms tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Uses the same scaling as the first timer, so a resumed count
                            // continues the bar from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick stops further ticks. It also keeps
                            // onFinish from running, so a paused count never moves on to the next
                            // screen.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The voice flag defaults to true when it was never set, so prompts are spoken
                // unless the user turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase);
                }
            }
        });

        //Button Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase);
                }
                // Pause only sets the flag. The timer cancels itself on its next tick, at most
                // about 100 ms later, and timeRemaining keeps the last ticked value.
                isPaused = true;
            }
        });

        //Button left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // isCanceled stops the running timer and also tells onStop not to schedule a
                // resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity23.this.ejercicioName;
                    // The announcement is the pause phrase followed directly by the current
                    // exercise name, with no separator added.
                    ttsManager.initQueue(frase + ejercicioName);
                }

                Intent intent = new Intent(MainActivity23.this, Pause_23.class);
                MainActivity23.this.startActivity(intent);
                MainActivity23.this.overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so the stopped countdown is
                // not kept behind the pause screen.
                MainActivity23.this.finish();
            }
        });

        //Button right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity23.this.ejercicioNext;
                    ttsManager.initQueue(frase + ejercicioNext);
                }

                // The right arrow goes to the same Pause_24 screen that a finished countdown
                // opens, and it announces ejercicioNext rather than ejercicioName.
                Intent intent = new Intent(MainActivity23.this, Pause_24.class);
                MainActivity23.this.startActivity(intent);
                MainActivity23.this.overridePendingTransition(0, 0);
                MainActivity23.this.finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog never resumes anything. After its close or continue button is
                // pressed, the count stays paused until Continue is tapped.
                new DialogCerrarRutina(MainActivity23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Button Share
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String uri = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, uri);
                // A chooser lets the user pick which app receives the plain-text store link.
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains in the opposite direction as its value
        // falls toward zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity23.this);

        // 35 * 1000 gives 35000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 34999 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps the remaining milliseconds onto 100 down to 0. With duration 35 the
                    // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Exit confirmation, built and shown entirely in its constructor, and the instance is not
     * kept. Its uses of isCanceled, startActivity and finish refer to the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it the same way as the close icon, leaving the
            // count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Set before leaving, so that onStop, which runs once the next screen covers
                    // this one, does not mark the count for resuming.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
                    dialog.dismiss();
                    finish();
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // This also runs on the first start, but resumeOnStart is true only after onStop
        // interrupted a running count. Clearing it first keeps the resume from repeating.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which restarts the timer from timeRemaining and speaks
            // the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is interrupted and remembered. A count the user had already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. The exit dialog decides
        // instead.
        new DialogCerrarRutina(MainActivity23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Empties the bar before handing over to the next screen.
        progressBar.setProgress(0);

        // The whistle flag, like the voice flag, defaults to true when it was never set.
        if (sharedPref.getBoolean("pito", true)) {

        SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String frase = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity23.this.ejercicioNext;
            ttsManager.initQueue(frase + ejercicioNext);
        }

        // Same destination and transition as the right arrow, and finish keeps this screen off the
        // back stack.
        Intent intent = new Intent(MainActivity23.this, Pause_24.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener adds no behaviour.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // The banner is still found in the layout when subscribers have it hidden, so lifecycle
        // calls are forwarded to it in that case too.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the ad view's resources as the activity ends.
            mBottomBanner.destroy();
        }
    }

}
