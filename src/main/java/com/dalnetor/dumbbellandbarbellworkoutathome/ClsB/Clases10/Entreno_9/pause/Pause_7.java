/*
 * Runs a 60-second countdown screen for one workout step. It shows an animated GIF from the
 * assets, a seconds label and a progress bar, and offers pause, resume, skip back, skip forward,
 * share, info and close controls. The click handlers and the timer callbacks share the isPaused
 * and isCanceled flags: a running timer cancels itself on its next tick once either flag is set,
 * and resume builds a new timer from timeRemaining. When the countdown ends, it optionally
 * whistles and speaks the exercise name, then opens MainActivity7 and finishes the task's
 * activities. A banner ad loads unless a stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and by onStop; any timer tick that sees it true
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (skip back, skip forward, or exit from the close dialog),
     * so that onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Written by every live tick, so it holds the milliseconds left as of the last tick and is the
     * starting length of the timer built on resume.
     */
    private long timeRemaining = 0L;
    private final CountDownTimer[] mCountDownTimer = new CountDownTimer[1];
    /**
     * Armed by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in their own private file (mode 0 is MODE_PRIVATE), apart from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that has never been stored reads as false, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseId) {
        return getPreferenceObject().getBoolean(purchaseId, false);
    }

    public void saveSubscribeItemValueToPref(String purchaseId, boolean value) {
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(purchaseId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous exercise's name is spoken when skipping back; the current name is spoken on
        // finish and on skip forward.
        ejercicio0Name = getResources().getString(R.string.barra_m1_7);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        final TextView textViewFor = (TextView) findViewById(R.id.titulo);
        textViewFor.setText(ejercicioName);

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be opened or read, the exception is swallowed and the GIF view stays
        // empty while the rest of the screen works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView ejerc7 = (ImageView) findViewById(R.id.ejer7);
        ejerc7.setImageResource(R.drawable.ic_ejercicios);
        ejerc7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageViewClases = (ImageView) findViewById(R.id.image);
        imageViewClases.setImageResource(R.drawable.clases_b_09);

        String titulo;
        String desc;
        String gif;
        String video;

        // These locals are captured by the anonymous listener below, which is why they are copied
        // from the fields once here.
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick and onStop
        // won't arm an automatic resume; the user must press play on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        {
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        }
        // Only the monthly flag decides the outcome: when true the banner is hidden, and the
        // nested checks only hide it again; when false the ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            {
                setUpBottomBanner();
            }
        }


        final TextView texto1Pausa = (TextView) findViewById(R.id.textPausa);
        texto1Pausa.setText(R.string.preparate);


        // The whistle ("pito") and voice ("voz") settings are read from the default preferences
        // and count as enabled when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses the direction in which it drains as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // The product is computed in int and then widened: 60 * 1000 gives 60000 ms.
        final long COUNTDOWN_TIME = duration * 1000;


        //Info ejercicio
        ImageView imageViewInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // This handler only pauses; the dialog object is created for its side effects and its
        // reference is not used.
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogInfoClase1Entreno2 = new DialogInfoClase9Entreno5(Pause_7.this);
            }
        });


        //COUNTER
        mCountDownTimer[0] = new CountDownTimer(COUNTDOWN_TIME, 100) {
            // Pausing takes effect lazily: the flag is checked here, so the timer is stopped from
            // inside its next tick rather than from the click.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows as 59 and the label reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 30000 ms left gives 50 and 60000 ms
                    // gives 100; the value falls towards 0 as time runs out.
                    int proc = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(proc);
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the voice are started before the next activity is launched, and
            // finishAffinity then closes this activity together with the activities below it in
            // the same task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseClip;
                    pauseClip = ejercicioName;
                    ttsManager.initQueue(pauseClip);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        mCountDownTimer[0].start();


        //CLOSE
        ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        // The timer is stopped by the flag on its next tick while the dialog is open; the dialog's
        // continue button only dismisses it and does not resume.
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView imageViewShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text ACTION_SEND goes through a chooser so the user picks the receiving
                // app; the timer stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //PLAY
        final ImageView imageViewCont = (ImageView) findViewById(R.id.continuar);
        imageViewCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler also serves onStart's automatic resume through performClick, so the
                // resume phrase is spoken in that case as well when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseClip;
                    pauseClip = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pauseClip);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the live timer and starts a new one from the remaining time
                // saved by the last tick, because a cancelled CountDownTimer cannot be restarted.
                // The single-element array field holds the live timer.
                mCountDownTimer[0].cancel();
                // This timer keeps the original full-length scale for the label and bar (duration
                // is unchanged), so the progress resumes from where it stopped instead of
                // restarting at 100.
                mCountDownTimer[0] = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int proc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(proc);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer, so a countdown that was paused and resumed
                    // leads to the same next screen.
                    public void onFinish() {
                        String pauseClip;
                        pauseClip = ejercicioName;
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(pauseClip);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer[0].start();
            }
        });


        //PAUSA
        final ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer is stopped by its own next tick, and
                // timeRemaining keeps the last tick's value for the resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseClip;
                    pauseClip = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseClip);
                }
            }
        });


        //ANTERIOR_EJERCICIO
        final ImageView imageViewAnterior = (ImageView) findViewById(R.id.left);
        imageViewAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // a resume while this screen is torn down.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseClip;
                    pauseClip = ejercicio0Name;
                    ttsManager.initQueue(pauseClip);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, finish() closes only this activity, so the
                // activities below it remain in the task.
                finish();

            }


        });


        //NEXT_EJERCICIO
        final ImageView imageViewNext = (ImageView) findViewById(R.id.right);
        // Skipping forward reaches the same next screen as a finished countdown, but without the
        // whistle and without clearing the task's other activities.
        imageViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseClip;
                    pauseClip = ejercicioName;
                    ttsManager.initQueue(pauseClip);
                }
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even if the timer is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's handler so the timer is rebuilt from timeRemaining
            // exactly as a user tap would do it.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for automatic resume; a timer the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            mCountDownTimer[0].cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and asks through the close
        // dialog instead.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //ADS
    private void setUpBottomBanner() {
        // The request is tagged with a test-device id before it is built and loaded.
        AdRequest adRequest = null;
        {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
        }
        mBottomBanner.loadAd(adRequest);

        // Both callbacks only delegate to the base class.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity lifecycle; the null checks cover the case where
        // onCreate did not assign it.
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


    //CERRAR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it like the close icon, leaving
            // the timer paused.
            dialog.setCancelable(true);
            // SET BACKGROUND TRANSPARENT
            dialog.getWindow().setBackgroundDrawable
                    (new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //COMPONENTS
            ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //EVENT
            // CERRAR
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //SALIR
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so that onStop does not arm a resume, and
                    // then the routine's overview screen is opened.
                    isCanceled = true;
                    Pause_7.this.finish();
                    Intent intent1 = new Intent(getApplicationContext(), Clase10ActivityEntreno9.class);
                    startActivity(intent1);
                }
            });
            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            //SHOW

            dialog.show();
        }
    }


}
