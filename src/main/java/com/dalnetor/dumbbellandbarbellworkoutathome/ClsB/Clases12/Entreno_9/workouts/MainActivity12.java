/*
 * Runs one timed exercise of a workout. It shows the exercise's title and a GIF loaded from the
 * app assets, then counts down 35 seconds on a text view and a progress bar, with optional spoken
 * cues and a whistle. Pause, resume, lifecycle stops and the navigation buttons all act through
 * the shared isPaused and isCanceled flags, which each timer tick reads. The resume path builds a
 * fresh timer from timeRemaining. When the countdown ends, or next or previous is tapped, a pause
 * screen opens and this activity finishes; a bottom banner ad loads unless the monthly
 * subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Name of the preferences file holding subscription flags; in this class it is read and
     * written only through the helpers below, separately from the default preferences in
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Exercise length in seconds, set in onCreate; both timers also use it as the base of the
     * progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled; zero until
     * that first tick, and the start value of the timer rebuilt on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes what the system
     * interrupted and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so any activity opening the
     * same file name sees the same values.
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
     * Missing keys read as false, so with no stored subscription the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.man_m3_6);



        ImageView imageviewEjer = findViewById(R.id.image);
        imageviewEjer.setImageResource(R.drawable.clases_b_16);

        TextView textViewTitulo = (TextView)findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF is read into memory; on an IOException nothing is shown and setup
            // continues, so the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies let the anonymous listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image = findViewById(R.id.ejer12);
        image.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set: the timer cancels itself on its next tick, onStop then
                // sees isPaused and leaves resumeOnStart false, so after returning the countdown
                // stays stopped until continuar is tapped.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",   des);
                intent.putExtra("gif",    g);
                intent.putExtra("video",  v);
                startActivity(intent);

            }
        });

        /* Reproducir sonido cuando esté activado. */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /* Duración del ejercicio. */
        duration = Integer.parseInt("35");


        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                /* Dialogo informativo. */
                new DialogInfoClase16(MainActivity12.this);

            }
        });


        /* Anuncio de la app - subs. */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only a false monthly flag leads to setUpBottomBanner; the biyearly and yearly flags are
        // read only when monthly is already true, and then set the same visibility.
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


        /* Reanudar. */
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a new one from the last recorded
                // timeRemaining.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: pausing with 20,400 ms left and then tapping continuar starts a new
                // 20,400 ms timer, and progress resumes at 20400 / 350 = 58. Tapping it while
                // running also replaces the timer, restarting from the last tick's value.
                countDownTimer = new CountDownTimer(durationInMillis, 100 /* Count Down interval*/) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button does not stop this timer directly. The flags are checked
                        // here, so the timer stops itself on its next tick, within about 100 ms,
                        // and timeRemaining keeps the last value seen.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 34,950 ms shows 34.
                            String sMinutes = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(sMinutes);
                            // Integer division maps the remaining time onto 0 to 100: with
                            // duration 35 the divisor is 350, so 35,000 ms gives 100 and 17,500 ms
                            // gives 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Keep track of remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The voz key in the default preferences reads as true when absent, so cues are
                // spoken unless it was saved as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });


        /* Pausar. */
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }

                // Repeated taps only set the same flag again; the resume cue and timer rebuild
                // happen only in continuar.
                isPaused = true;
            }
        });


        /* Anterior. */
        ImageView previous = (ImageView) findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // With both flags set, the running timer stops on its next tick instead of running
                // on to onCountdownFinish and opening a second pause screen.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The cue joins the pausa string with the current exercise's name, while next
                    // and the natural finish use ejercicioNext.
                    String s = MainActivity12.this.getResources().getString(R.string.pausa);
                    String n = ejercicioName;
                    ttsManager.initQueue(s + n);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0, 0 removes the transition animation; finish takes this screen off the
                // back stack, so back from the pause screen does not land here.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /* Siguiente. */
        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String s = MainActivity12.this.getResources().getString(R.string.pausa);
                    String n = (String) ejercicioNext;
                    ttsManager.initQueue(s + n);
                }

                // Next leads to the same pause screen as the end of the countdown.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        /* Abandonar. */
        ImageView btnCerrar = (ImageView) findViewById(R.id.buttonClose);
        btnCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set; the dialog's close and continue buttons just dismiss it,
                // so the timer stays stopped until continuar is tapped.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        /* Compartir. */
        ImageView btnCompartir = findViewById(R.id.buttonShare);
        btnCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed plain-text store link through the system chooser; isPaused is set
                // first, so the countdown stops while the chooser is open.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                Intent shareIntent = Intent.createChooser(intent, "Share with");
                startActivity(shareIntent);
            }
        });




        /* Coloca la progressbar al revés. */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so its fill grows from the opposite end and
        // shrinks toward it as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        /* Indicaciones de voz. */
        ttsManager = new TTSManager();
        // The listeners above use ttsManager; it is assigned here before onCreate returns, and
        // clicks are delivered only after that.
        ttsManager.init(this);

        // 35 seconds gives 35,000 ms, updated every 100 ms by the ticks below.
        long durationInMillis = 1000L * duration;
        countDownTimer = new CountDownTimer(durationInMillis, 100 /* Count Down interval*/) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    String sMinutes = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(sMinutes);
                    // Same 0 to 100 scale as the resume timer, so the bar continues smoothly
                    // across a pause.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Keep track of remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

    }


    /** Si gif no se para en opciones, no se parara en background.  */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF animates after any onStop even
        // while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, which rebuilds the timer from
            // timeRemaining and, if voice is on, speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; a user pause or a cancellation is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceling here stops the timer at once instead of on its next tick; timeRemaining
            // keeps the last tick's value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /** Botón de cerrar rutina.  */
    @Override
    public void onBackPressed() {
        // super is not called, so back shows the confirmation dialog and the activity stays open.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /** Al terminar Countdown. */
    private void onCountdownFinish() {
        // Progress is set to 0 explicitly because the last tick may have left a small nonzero
        // value.
        progressBar.setProgress(0);

        // The pito key also reads as true when absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String s = MainActivity12.this.getResources().getString(R.string.pausa);
            String n = (String) ejercicioNext;
            ttsManager.initQueue(s + n);
        }

        Intent intent = new Intent(this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /** Anuncio de la app.  */
    private void setUpBottomBanner() {
        /* Anuncio de la app. */
        /* Anuncio cuando se inicia la app - abajo. */
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Both listener callbacks are empty, so ad events change nothing on this screen.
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


    /** Anuncio de la app.  */
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner, so it pauses while the screen is in the
        // background and resumes with it.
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
        // destroy runs even when the banner was hidden and never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /** Botón de cerrar rutina.  */
    private class DialogCerrarRutina {

        /**
         * Constructing the object shows the dialog at once; callers keep no reference, so each tap
         * on close or back opens a new dialog.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key also dismisses it, with the same effect as the close and continue
            // buttons.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer on its next tick; the class screen is started and
                    // this activity finished, so back does not return to the exercise.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                    dialog.dismiss();
                    finish();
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

}
