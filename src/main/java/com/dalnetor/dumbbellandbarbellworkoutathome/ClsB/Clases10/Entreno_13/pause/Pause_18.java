/*
 * Runs a ten-second rest countdown before the exercise loaded in onCreate, then opens
 * MainActivity18 when the countdown ends. One timer at a time updates a seconds label and a
 * reversed progress bar. Most controls do not cancel the timer themselves; they set the shared
 * isPaused and isCanceled flags, which the timer checks on each tick. The continuar button builds
 * a fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and resume
 * across the screen leaving view. Subscription flags in a private preference file decide whether a
 * banner ad loads, and the "pito" and "voz" default preferences gate the whistle and spoken
 * prompts.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {


    /**
     * Set once in onCreate from resources and constants; ejercicio0Name is spoken only when the
     * left button leads back to MainActivity17.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Either flag being true makes the running timer cancel itself on its next tick; only
     * continuar clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only in that
     * case.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in whole seconds; it is also the divisor base for the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode; this file holds only the subscription flags, separate from the
     * default preferences read for "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a missing purchase record counts as no
     * subscription and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String skuName, boolean purchased) {
        getPreferenceEditObject().putBoolean(skuName, purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed portrait, so rotation does not recreate the activity and restart the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicio0Name = getResources().getString(R.string.barra_m2_15);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";


        TextView textViewx = (TextView) findViewById(R.id.titulo);
        textViewx.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before playback; on IOException the view is left
        // without an animation and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        final ImageView imageViewx = (ImageView) findViewById(R.id.ejer18);
        imageViewx.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour and keeps its shape.
        imageViewx.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);



        // These values are captured by the info listener and passed as extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout imageView2 = (LinearLayout) findViewById(R.id.info);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, resumeOnStart stays false, so
                // after returning from the detail screen the countdown stays stopped until
                // continuar is tapped.
                isPaused = true;
                final Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides: when it is true the banner is hidden, and the nested
        // checks also only hide it; otherwise an ad is requested.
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


        TextView textViewRutina = (TextView) findViewById(R.id.textPausa);
        textViewRutina.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The ten-second length is parsed from a string constant; for example, "10" gives duration
        // 10 and a first timer of 10,000 ms.
        final String valorcrn = "10";
        duration = Integer.parseInt(valorcrn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite visual direction as progress
        // falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_18.this);
        long duration2 = duration * 1000;

        ImageView imageView7 = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is constructed for its side effect; the pause flag stops the
                // countdown and it is not resumed when the dialog closes.
                new DialogInfoSuperSet(Pause_18.this);

            }
        });

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets the flags; they are checked on every 100 ms tick, and once
                // either is set the timer cancels itself. timeRemaining keeps the last value
                // shown, and "continuar" starts a new timer from it.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so the value runs from 100 toward 0;
                    // for example, 4,350 ms left gives 43 and the label shows 4.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both preferences default to true, so the whistle and the spoken exercise name
                // play unless they were switched off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                final Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity18 does not return to this rest screen.
                finishAffinity();

            }
        }.start();


        ImageView imageView3 = (ImageView) findViewById(R.id.buttonClose);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens before the pause flag is set; the timer still stops within one
                // tick, and dismissing the dialog leaves it paused.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageView5 = (ImageView) findViewById(R.id.buttonShare);
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, so returning from the chooser needs continuar to restart
                // the count.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView imageView8 = (ImageView) findViewById(R.id.continuar);
        imageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar speaks its prompt, clears both flags and replaces the timer, so it
                // works as the resume path for every pause source, including the automatic one
                // from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, pausing at 6,400 ms gives a 6,400 ms timer whose first tick shows 6
                // and progress 64, because the divisor still uses the full duration and the bar
                // continues where it stopped.
                long duration2 = timeRemaining;

                // The old timer is cancelled first so two timers never tick into the same label
                // and timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so any change to one should
                // be matched in the other.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration2, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        final Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        ImageView imageViewx2 = (ImageView) findViewById(R.id.pausa);
        imageViewx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it on its next tick and timeRemaining
                // keeps the last shown value for continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView imageViewx3 = (ImageView) findViewById(R.id.left);
        imageViewx3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick, so it cannot fire onFinish
                // and open MainActivity18 after this screen has moved to MainActivity17.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish rather than finishAffinity removes only this screen from the task.
                final Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ImageView imageViewx4 = (ImageView) findViewById(R.id.right);
        imageViewx4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens MainActivity18 at once; the flags keep the
                // still-running timer from also opening it on finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                final Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });


    }

    /**
     * Exists only for its constructor, which builds and shows the close-routine dialog; it reaches
     * the outer activity's isCanceled flag and navigation methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close and continuar
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();


                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown cancelled keeps onStop from setting resumeOnStart and
                    // stops the timer's onFinish from navigating after leaving.
                    isCanceled = true;

                    finish();
                    // Unlike onFinish, this starts Clase10ActivityEntreno13 without clearing the
                    // task.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));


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


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so this automatic resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resume also speaks its prompt when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked to resume; one paused by
        // the user or cancelled stays as it was on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the same dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The request registers the DEVICE_ID constant as a test device before loading into the
        // banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so ad loading and closing have no effect on the
        // screen.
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
        // The null checks keep these forwards from throwing if onCreate did not reach the banner
        // lookup; the banner gets the lifecycle calls even when it was hidden and never loaded.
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
