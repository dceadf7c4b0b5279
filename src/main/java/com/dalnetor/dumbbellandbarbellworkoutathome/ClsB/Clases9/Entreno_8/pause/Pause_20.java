/*
 * Runs a sixty-second rest countdown before the next exercise, showing that exercise's title, its
 * animated GIF from the assets and a progress bar, and when the time runs out it whistles, speaks
 * the exercise name and opens MainActivity20. Pause, resume, close and back controls share two
 * flags, isPaused and isCanceled, which every timer tick reads. A tick that sees either flag set
 * cancels its own timer, and resuming builds a new timer from timeRemaining, the last value a
 * running tick stored. onStop and onStart reuse this path by pausing a running countdown and later
 * clicking the continue view programmatically. The left and right arrows leave early for the
 * previous or next exercise screen, and a banner ad is loaded only when the monthly subscription
 * flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {
    /**
     * Name of the private preference file that holds subscription flags; the whistle and voice
     * switches are read from the default preferences through sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that suspends or leaves the countdown; each tick reads it and cancels
     * its own timer while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left so a tick still pending cancels instead of updating views;
     * only the continue listener clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; a resumed timer starts from this
     * value, not from the moment pause was pressed.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so the following onStart resumes it; a
     * countdown the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it also scales the progress value computed in each tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a device with no saved purchase is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(final String key, boolean value) {
        // commit writes synchronously, and its boolean result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource, so the left arrow speaks the same text as the
        // finish path and the right arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m6_9);
        ejercicioName = getResources().getString(R.string.barra_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_9);
        ejercicioGif = "barra_m6_9.gif";
        ejercicioVideo = "GPAhm5A-am4";

        TextView tituloSubtitulo = findViewById(R.id.titulo);
        tituloSubtitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for GifImageView; if it cannot be opened, the
            // screen runs without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
            // The exercise is still usable without its animation
        }

        ImageView ejer = findViewById(R.id.ejer20);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgBack = findViewById(R.id.image);
        imgBack.setImageResource(R.drawable.clases_b_09);

        // Final copies captured by the click listener; the detail screen receives title,
        // description, GIF asset name and video id as string extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifs = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info;
        info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick;
                // returning from the detail screen does not resume it, because onStop leaves
                // resumeOnStart false when isPaused is already set.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent I = new Intent(Pause_20.this, DetailActCls.class);
                I.putExtra("titulo", titulo);
                I.putExtra("desc", desc);
                I.putExtra("gif", gifs);
                I.putExtra("video", video);
                startActivity(I);

            }
        });

        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded; when it is true the view is
        // hidden, and the nested checks hide it again.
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

        TextView tituloTextPause = findViewById(R.id.textPausa);
        tituloTextPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sixty seconds, so durationMillis below is 60000.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation reverses the direction in which the bar is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 dialog = new DialogInfoClase9Entreno8(Pause_20.this);
            }
        });
        // Built with the full duration and a 100 ms tick interval, and started as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(durationMillis, 100L) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Dividing by duration * 10, which is 600 for sixty seconds, maps the
                    // remaining time onto 0 to 100: 60000 ms gives 100, 30000 ms gives 50, 599 ms
                    // gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer cancels itself here; resuming always builds a new timer from
                    // timeRemaining.
                    cancel();
                }
            }
            public void onFinish() {
                // The whistle and voice preferences both default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                progressBar.setProgress(0);
                Intent newActivity = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity along with those below it in the task that
                // share its affinity, so earlier screens are not kept behind MainActivity20.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers leaving or staying; dismissing it leaves the countdown
                // paused until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored remaining time rather than from the full duration.
                long durationMillis = timeRemaining;
                // A fresh timer is built after the previous one is cancelled.
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from ticking at once, for example when
                    // continue is pressed while the countdown is still running.
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so a change to one must be
                // repeated in the other.
                countDownTimer = new CountDownTimer(durationMillis, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                            final String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);
                        Intent newActivity = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself at its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the old timer cancels at its next tick instead of updating
                // the progress bar of a screen that is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);
                }
                Intent newActivity = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // Unlike the finish path, only this activity is finished here.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                Intent newActivity = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue listener also speaks the resume phrase when voice is on
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; if the user had already paused or left,
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so back never closes the screen directly; it pauses the countdown and
     * shows the close dialog.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog at once; callers do not need to keep
     * the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            // Closing the dialog clears neither flag, so the countdown remains paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps the paused timer from acting again while this activity
                    // finishes and the workout screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));
                }
            });
            // Like the close icon, continuing only dismisses; the user must still press the
            // continue view to restart the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();
        }
    }

//BANNER GOOGLE
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loads one banner request that registers a test device id; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner view, whether it was loaded or hidden.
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
