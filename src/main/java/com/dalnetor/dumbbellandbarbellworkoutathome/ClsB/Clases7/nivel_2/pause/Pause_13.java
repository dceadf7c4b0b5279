/*
 * Runs the 95-second rest screen shown before one exercise of a level-2 superset routine: it shows
 * that exercise's title and looping GIF, and counts down on a text view and a flipped progress
 * bar. When the count ends it plays a whistle, speaks the exercise name and opens MainActivity13.
 * Pausing is cooperative: each control that pauses sets isPaused, and the running timer cancels
 * itself on its next tick. Continuing builds a new timer from timeRemaining, and onStop and
 * onStart use resumeOnStart to pause on leaving and resume on return when the timer was running.
 * The left and right arrows jump to MainActivity12 or MainActivity13, the close button and Back
 * open an exit dialog, and a bottom ad banner is loaded when the monthly subscription flag is not
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields shared by the anonymous listeners and both timer instances, so
 * every handler reads and changes the same flags.
 */
public class Pause_13 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; it is asked to speak only when the default-preferences
     * key "voz" is true.
     */
    private TTSManager ttsManager = null;
    /**
     * ejercicioName is spoken on finish and on the right arrow; ejercicio0Name is spoken when
     * going back with the left arrow.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    /**
     * Countdown length in seconds, also the base of the progress divisor.
     */
    private int duration;
    /**
     * isPaused stops ticking but allows continuing; isCanceled marks that the screen is being
     * left, and either one keeps onStop from setting resumeOnStart.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, and the value a continued timer starts from; it stays
     * 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart restarts it; a countdown the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Private preferences file holding subscription flags, separate from the default preferences
     * read into sharedPref for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Any key never stored reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, blocking the calling thread until the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean status) {
        getPreferenceEditObject().putBoolean(key, status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // ejercicio0Name is the exercise reached by the left arrow; the other strings describe the
        // exercise after this pause.
        ejercicio0Name = getResources().getString(R.string.man_m6_5);
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        // Asset file name loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m6_8.gif";
        ejercicioVideo = "w8tq3-9aLWc";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets before being handed to the view; on
        // IOException nothing is shown and setup carries on.
        try {
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        ImageView ejercicio = findViewById(R.id.ejer13);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        int col = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicio.setColorFilter(col, PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_07);

        // Copied into final locals so the anonymous listener below can capture them.
        final String finalTitle_sp = ejercicioName;
        final String finalTitle_extra_sp = ejercicioDesc;
        final String finalImage_header_sp = ejercicioGif;
        final String finalVideo_header_sp = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            final String titulo = finalTitle_sp;
            final String desc = finalTitle_extra_sp;
            final String gif = finalImage_header_sp;
            final String video = finalVideo_header_sp;

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays stopped while the detail screen is open; onStop then sees
                // isPaused and sets no resume, so the user taps continue on return.
                isPaused = true;
                Intent myintent = new Intent(Pause_13.this, DetailActCls.class);
                myintent.putExtra("titulo", titulo);
                myintent.putExtra("desc", desc);
                myintent.putExtra("gif", gif);
                myintent.putExtra("video", video);

                startActivity(myintent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The monthly flag decides the branch: when true the banner is hidden, and the nested
        // checks hide it again; when false an ad is requested.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" and "voz" switches come from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);
        // duration is 95 seconds, so the first timer runs for 95,000 ms.
        duration = Integer.parseInt("95");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part is drawn from the opposite end.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 95 * 1000 is computed as an int, giving 95,000, before widening to long.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after the dialog until continue is tapped.
                new DialogInfoSuperSet(Pause_13.this);
            }
        });

        // Ticks every 100 ms; onTick receives the milliseconds still left.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Setting isPaused or isCanceled makes this timer cancel itself on its next tick,
                // at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 47,900 ms shows 47.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 95 the divisor is 950: 95,000 ms gives 100, 47,500 gives 50
                    // and 900 gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both settings count as on when never stored.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                // Same target as the right arrow, so finishing the count and skipping ahead land
                // on the same screen.
                Intent mainIntent = new Intent(Pause_13.this, MainActivity13.class);
                Pause_13.this.startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so Back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first; isPaused set right after stops the timer on its next
                // tick.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and since isPaused is set, onStop schedules no
                // resume; it continues through the continue button.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            // Also run by onStart through performClick, so the voice cue is spoken on automatic
            // resume too.
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long mTimeRemaining = timeRemaining;
                // Resuming means starting a new timer for the saved remaining time. The old timer
                // is cancelled first; a cancelled timer cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Tick and finish logic repeats the first timer, so a change to either must be
                // made in both.
                countDownTimer = new CountDownTimer(mTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent stays relative to the full duration, so a timer resumed at
                            // 47,500 ms starts the bar at 50, not 100.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent mainIntent = new Intent(Pause_13.this, MainActivity13.class);
                        Pause_13.this.startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Text and bar keep the values from the last tick until continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume while the
                // previous exercise opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(Pause_13.this, MainActivity12.class);
                Pause_13.this.startActivity(mainIntent);
                Pause_13.this.overridePendingTransition(0, 0);
                // A plain finish, unlike onFinish, so activities below this one stay in the back
                // stack.
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent mainIntent = new Intent(Pause_13.this, MainActivity13.class);
                Pause_13.this.startActivity(mainIntent);
                Pause_13.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart () {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so an automatic resume takes the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is stopped and marked for resumption; a paused or cancelled one is
        // left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog in its constructor; it uses the outer activity to set
     * isCanceled and finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses it like the close and continue buttons, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so onStop schedules no resume; the routine
                    // overview is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_2.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Passed to the ad request builder to register one device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called from onCreate when the monthly flag is false; the listener callbacks do nothing.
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
     * The banner is resumed, paused and destroyed alongside the activity, each call guarded
     * against a missing view.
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
}
