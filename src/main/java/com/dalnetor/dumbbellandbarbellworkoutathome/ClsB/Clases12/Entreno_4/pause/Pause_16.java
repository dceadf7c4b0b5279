/*
 * Runs a 60-second rest countdown shown before the next exercise of a workout, with that
 * exercise's title and an animated GIF read from the app assets. A helper CountDownTimer ticks
 * every 100 ms, updating a seconds label and a progress bar and recording timeRemaining. The
 * shared flags isPaused and isCanceled do not stop the timer themselves; instead its next tick
 * sees them and calls cancel(). Continue builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and resume on their own while the screen is hidden.
 * When the countdown ends, or the user steps left or right, optional whistle and spoken cues play
 * and another workout screen is started; a bottom banner ad loads unless a stored subscription
 * flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    /**
     * Named preferences file holding the subscription booleans, opened with mode 0 (MODE_PRIVATE);
     * the whistle and voice switches live in the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Set by every control that interrupts or leaves the rest; ticks read it and cancel the
     * running timer, so the stop takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen; Continue clears it along with isPaused, and onStop
     * skips the auto-resume when either flag is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, used as the start value when Continue builds a
     * new timer; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Rest length in seconds; also the divisor base that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so the banner shows unless a flag was stored as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when stepping back to the previous screen, ejercicioName
        // whenever moving forward.
        ejercicio0Name = this.getResources().getString(R.string.man_m9_6);
        ejercicioName = this.getResources().getString(R.string.man_m9_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m9_7);
        ejercicioGif = "man_m9_7.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "P0K-WxUm-OA";

        // INFO
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory because the GIF view takes a byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        ImageView ejerImage = (ImageView) findViewById(R.id.ejer16);
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // INFO
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing here means onStop sees isPaused already set and leaves resumeOnStart
                // false, so after the detail screen closes the countdown waits for Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_16.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        //Check Subscription
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys hides the banner; an ad is requested only when
        // none is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView descans = (TextView) findViewById(R.id.textPausa);
        descans.setText(R.string.preparate);

        //FIND DURATION
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms for the first timer.
        final long millisInFuture = duration * 1000;

        //INFO CLASES
        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The flags are set before the dialog opens, so the countdown only restarts
                // through Continue.
                new DialogInfoClase9Entreno11(Pause_16.this);

            }
        });

        // COUNTDOWN

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long l) {
                // The timer keeps firing after a pause until this check routes it to cancel().
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59900 ms shows "59" and the final second
                    // shows "0".
                    long seconds = l / 1000;
                    String time = String.valueOf(seconds);
                    textView.setText(time);

                    long a = l;
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0; tying it to duration keeps the 0 to 100 scale if the rest
                    // length changes.
                    int perc = (int) (a / (duration * 10));
                    progressBar.setProgress(perc);

                    timeRemaining = l;

                } else {
                    // Cancels from inside the tick; timeRemaining keeps the value from the last
                    // running tick.
                    cancel();

                }
            }

            public void onFinish() {
                // The whistle plays unless "pito" was stored as false.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mNextText = ejercicioName;
                    ttsManager.initQueue(mNextText);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and those beneath it with the same affinity,
                // unlike the left/right buttons, which call finish() only.
                finishAffinity();

            }
        }.start();

        //CLOSE
        final ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog's own close and continue buttons only dismiss it, so the routine
                // stays paused until Continue is pressed.
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        final ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pauses before the share chooser covers the screen.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Spoken cue confirming the resume, only when voice is enabled.
                    String mNextText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mNextText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared or the new timer's first tick would cancel it at
                // once.
                isCanceled = false;


                if (countDownTimer != null) {
                    // Stops any timer still running so two timers never update the same label and
                    // bar.
                    countDownTimer.cancel();
                }
                // Restarts from the last recorded remaining time, repeating the first timer's tick
                // and finish logic; a change to one copy must be made in the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {

                            long seconds = l / 1000;
                            String time = String.valueOf(seconds);
                            textView.setText(time);

                            long a = l;

                            int perc = (int) (a / (duration * 10));

                            progressBar.setProgress(perc);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mNextText = ejercicioName;
                            ttsManager.initQueue(mNextText);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flags change here; the running timer cancels itself on its next tick.
                isPaused = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mNextText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mNextText);
                }
            }
        });

        // LEFT
        ImageView ant = (ImageView) findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags cancels the current timer on its next tick and keeps onStop
                // from scheduling a resume.
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mNextText = ejercicio0Name;
                    ttsManager.initQueue(mNextText);
                }

                // Goes back to the previous exercise screen without finishing the rest.
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // RIGHT
        ImageView sig = (ImageView) findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String mNextText = ejercicioName;
                    ttsManager.initQueue(mNextText);
                }
                // Skips the rest of the countdown: same target as onFinish, but with no whistle
                // and with finish() instead of finishAffinity.
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue listener, so the voice cue plays and a new timer
            // starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused for auto-resume; a pause the user chose is kept
        // across the stop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave right away; it opens the close-routine dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Ask whether to close the routine
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself; the instance is not kept.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close icon, leaving the
            // routine paused.
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // Transparent window background so only the layout's own shape is drawn.
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss only; the countdown stays paused.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the rest canceled so the last timer tick and onStop do nothing more,
                    // then finishes and opens the workout's class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));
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

    private void setUpBottomBanner() {
        // The request includes the test device so that device is sent test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener is set after loadAd is called.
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
        // Forwards the activity lifecycle to the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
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
