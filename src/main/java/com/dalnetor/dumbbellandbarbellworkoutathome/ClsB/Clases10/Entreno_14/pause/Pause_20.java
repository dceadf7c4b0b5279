/*
 * Runs a ten-second "get ready" countdown before the next exercise of a giant set, showing that
 * exercise's title, looping GIF and an ad banner unless a subscription flag is stored. The
 * countdown, the pause and continue buttons and the lifecycle methods share the isPaused,
 * isCanceled and timeRemaining fields. A running timer is never stopped from outside: a pause only
 * sets a flag, and the next tick cancels the timer itself. Continuing builds a new timer from
 * timeRemaining. When a timer finishes, or the skip button is pressed, MainActivity20 opens; the
 * back arrow opens MainActivity19.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button that leaves or covers the screen sets isPaused first, so the countdown stops on its
 * next tick instead of running out behind the other screen.
 */
public class Pause_20 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    /**
     * A true value stops the timer at its next onTick. Only the continue button sets it back to
     * false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time written by a running tick, in milliseconds, and the start value for the
     * timer that the continue button builds. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart restarts it. A countdown
     * the user paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;


    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken when the back arrow returns to MainActivity19.
        ejercicio0Name = getResources().getString(R.string.man_m3_16);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView tvTitulo = findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is dropped. The GIF view then
        // receives no bytes, and the rest of the screen still loads.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView bibliotecaejercicio20 = (ImageView) findViewById(R.id.ejer20);
        bibliotecaejercicio20.setImageResource(R.drawable.ic_ejercicios);
        bibliotecaejercicio20.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageMaine = findViewById(R.id.image);
        imageMaine.setImageResource(R.drawable.clases_b_03);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Opens the detail screen with this exercise's title, description, GIF asset name and
        // video id as extras. The countdown is paused, so the user must press continue when coming
        // back.
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActCls = new Intent(Pause_20.this,
                        DetailActCls.class);
                detailActCls.putExtra("titulo", titu);
                detailActCls.putExtra("desc", des);
                detailActCls.putExtra("gif", gifName);
                detailActCls.putExtra("video", videoId);
                startActivity(detailActCls);
            }
        });

        // A true value under any of the three subscription keys hides the banner without loading
        // an ad. An ad request is made only when all three keys are false or missing.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // hide the bottom banner for subscribers
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Both "pito" (whistle) and "voz" (voice) default to true when the user has never set
        // them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int durations = Integer.parseInt("10");
        duration = durations;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side. Its value falls as
        // the countdown runs down.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With durations at 10, this is 10 * 1000 = 10000 ms. The int product would overflow only
        // for durations above about 2.1 million seconds.
        long millis = durations * 1000;

        ImageView dialg = (ImageView) findViewById(R.id.buttonInfoClases);
        dialg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_20.this);
            }
        });


        // The timer is given the total time in milliseconds and a tick interval of 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This maps the remaining time onto 0–100. With duration 10 the divisor is
                    // 100, so 10000 ms gives 100, 5500 ms gives 55 and 99 ms gives 0. The text
                    // above shows whole seconds rounded down, so 9999 ms displays as 9.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken exercise name are started just before the next
                // activity is launched. Both use getApplicationContext() or the TTS manager rather
                // than views of this screen.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicioName;
                    ttsManager.initQueue(ejercicioName0);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // The natural end of the countdown uses finishAffinity(), which also finishes the
                // activities below this one in the task. The skip buttons further down call only
                // finish().
                finishAffinity();

            }

        }.start();

        // The confirmation dialog does not restart the countdown when it is dismissed. The screen
        // stays paused until continue is pressed.
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Resumes after any pause, including the dialogs, the detail screen and onStop, through
        // the performClick call in onStart. It also clears isCanceled.
        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsRestart = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsRestart);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If this runs before any tick has stored a value, timeRemaining is still 0, and
                // the new timer starts from 0 ms.
                long timeRemainingPause = timeRemaining;

                // This restarts the countdown from the stored remaining time. Like the first
                // timer's finish, this finish follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // The previous timer is cancelled before it is replaced. A timer that was
                    // never paused would otherwise keep ticking next to the new one, and both
                    // would write timeRemaining and both would finish.
                    countDownTimer.cancel();
                }
                // This timer has the same tick and finish behaviour as the first one. The only
                // difference is its start value, so the progress bar resumes at the point where it
                // stopped. For example, timeRemaining 4300 resumes at a progress of 43.
                countDownTimer = new CountDownTimer(timeRemainingPause, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName0 = ejercicioName;
                            ttsManager.initQueue(ejercicioName0);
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


        // Pausing does not cancel the timer here. The next onTick sees isPaused and cancels it,
        // which leaves timeRemaining at the last value written before the pause.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsPause);
                }

            }
        });


        // Setting isCanceled as well as isPaused keeps onStop from marking the timer for resume
        // while this activity is being finished.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips the rest of the countdown and opens the same next exercise that the timer's
        // onFinish would open. It announces that exercise's name but does not play the whistle.
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName0 = ejercicioName;
                    ttsManager.initQueue(ejercicioName0);
                }

                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }


    /**
     * This also runs on the first start, where resumeOnStart is still false, so only the GIF
     * animation starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so a resume after onStop also speaks the
            // "continue" prompt when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled only if it was running. If the user had already paused,
        // resumeOnStart stays false, and returning does not restart the countdown.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The system back action does not leave this screen directly. It opens the same exit
     * confirmation as the close button and pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * The banner is loaded once from onCreate, and only for users without a stored subscription.
     * Both listener callbacks are empty, so a load result changes nothing on this screen.
     */
    private void setUpBottomBanner() {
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

    /**
     * The null checks let the banner callbacks be skipped if the layout provides no view with that
     * id.
     */
    @Override
    public void onResume() {
        super.onResume();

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

    /**
     * Building an instance shows the dialog at once: the constructor does all the work, and the
     * object itself is not kept. Its buttons work on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView mCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button mSair = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing with the X or the continue button only dismisses the dialog. The countdown,
            // paused by whoever opened the dialog, stays paused.
            mCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mSair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish() so that onStop, which runs as the activity
                    // goes away, does not mark the countdown to resume. The workout list activity
                    // is then started from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno14.class));
                }
            });

            mContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
