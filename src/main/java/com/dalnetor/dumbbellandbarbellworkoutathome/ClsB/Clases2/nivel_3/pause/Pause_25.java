/*
 * Runs a 70-second rest countdown before the next exercise in a workout sequence. It shows that
 * exercise's name and an animated GIF read from the assets, and drives a text timer and a progress
 * bar. When the countdown ends it can play a whistle and speak the exercise name, depending on
 * preferences, then opens MainActivity25 with no transition and finishes every activity in the
 * task's affinity. The pause, continue, arrow, info, share and close controls and the stop/start
 * lifecycle all share isPaused, isCanceled and timeRemaining: setting either flag makes the
 * running timer cancel itself on its next tick, and continue builds a fresh timer from
 * timeRemaining. The bottom ad banner is hidden when any of three subscription flags is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity24.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, used both for the timer length and for scaling the progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set by every control that leaves or interrupts the countdown; the timer only checks it in
     * onTick and cancels itself there, so a pause takes effect on the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not come back, such as when navigating away; like isPaused, it
     * stops the timer on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused, starting at 0; continue
     * restarts from this value, so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused across stop/start.
     */
    private boolean resumeOnStart = false;
    // getting preference object instance
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; subscription flags live in this named file, separate from the
        // default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Read once here and spoken by the left arrow, while ejercicioName is shown in the title
        // and spoken on finish and by the right arrow.
        ejercicio0Name = getResources().getString(R.string.man_m2_8);

        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView; if opening or reading fails,
            // the IOException is swallowed and the view keeps no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicioImagen = findViewById(R.id.ejer25);
        ejercicioImagen.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_02);


        // Copies taken at creation time, which are the values the info listener sends to the
        // detail screen.
        final String ejercicioNa = ejercicioName;
        final String ejercicioDes = ejercicioDesc;
        final String ejercicioGi = ejercicioGif;
        final String ejercicioVi = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening DetailActCls, so onStop sees isPaused already true and does not
        // set resumeOnStart; after returning, the countdown waits for continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailsIntent = new Intent(Pause_25.this, DetailActCls.class);

                detailsIntent.putExtra("titulo", ejercicioNa);
                detailsIntent.putExtra("desc", ejercicioDes);
                detailsIntent.putExtra("gif", ejercicioGi);
                detailsIntent.putExtra("video", ejercicioVi);

                startActivity(detailsIntent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Nested checks for the monthly, biyearly and yearly subscription keys; only when all
        // three read false (the default for missing keys) is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Sound settings come from the default preferences: "pito" enables the whistle and "voz"
        // enables speech, both true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed string, so duration is always 70 here.
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed in int and widened: 70 * 1000 = 70000 ms, well within int range.
        final long millisInFuture = duration * 1000;


        //BOTÓN FLOTANTE DIALOG INFO
        ImageView info_giansets = findViewById(R.id.buttonInfoClases);
        // Pauses countdown and GIF, then constructs DialogInfoGiantSet with this activity.
        info_giansets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet cuadro = new DialogInfoGiantSet(Pause_25.this);
            }
        });

        // Ticks every 100 ms; a paused or canceled tick calls cancel instead of updating, so the
        // views freeze at the last unpaused value.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 69999 ms shows 69 and the display reads 0 during
                    // the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 (700 here) maps the remaining time to 100 down to 0:
                    // 70000 ms gives 100, 35000 ms gives 50, 699 ms gives 0.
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
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent start = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // finishAffinity removes this screen and the activities below it in the same
                // affinity, so back from MainActivity25 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //Botones
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine dialog and pauses; dismissing that dialog leaves the
                // countdown paused until continue is pressed.
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then sends a plain-text share intent through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    // Speaks the resume phrase before restarting, when voice is enabled.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el CountDownTimer con el tiempo restante
                long timeRemainingFinal = timeRemaining;
                // Cancels the previous timer before replacing the field, so a timer still ticking
                // before its next flag check cannot keep updating the views alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but sized to the remaining time;
                // progress still divides by the full duration, so a resume at 35000 ms continues
                // from 50.
                countDownTimer = new CountDownTimer(timeRemainingFinal, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent start = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(start);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar el GifImageView
                gifImageView.stopAnimation();
                // Only sets the flag; the timer stops itself on its next tick and timeRemaining
                // keeps the last value it recorded.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //ARROWS

        ImageView arrowIzquierda = findViewById(R.id.left);
        arrowIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so this screen's timer cancels on its next
                // tick instead of reaching onFinish and launching MainActivity25.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent start = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike onFinish, which uses finishAffinity.
                finish();
            }
        });

        ImageView arrowDerecha = findViewById(R.id.right);
        arrowDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause: stops this timer and opens MainActivity25 directly,
                // speaking the upcoming exercise name when voice is enabled.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent start = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(start);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well, where resumeOnStart is still false, so the first start only
        // starts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which also speaks the resume phrase
            // when voice is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for automatic resume;
        // one already paused or canceled is left untouched.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving, and pauses the countdown and
        // GIF.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Constructing an instance builds, wires and shows the dialog; the object keeps no state, so
     * creating it is the whole use.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it just like the close icon
            // and the continue button, which only dismiss.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown at its next tick, closes this screen and opens
                    // Clase2ActivityNivel_3.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));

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

        // The request registers DEVICE_ID as a test device; the listener callbacks below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy; each callback checks
        // for null first.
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
