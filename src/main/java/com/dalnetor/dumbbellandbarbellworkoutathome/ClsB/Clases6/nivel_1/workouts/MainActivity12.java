/*
 * Runs one timed exercise screen: it shows the exercise name, an image and an animated GIF read
 * from assets, then counts down 35 seconds on a text label and a progress bar. Pausing works
 * through two shared flags, isPaused and isCanceled. Each timer tick reads them, so a paused timer
 * cancels itself and keeps the last remaining time in timeRemaining, and the continue button later
 * starts a fresh timer from that value. The arrow buttons, the end of the countdown and the exit
 * dialog each set the flags, start another activity and finish this one. Optional voice prompts
 * and a whistle follow flags in the default shared preferences, and the banner ad follows a
 * subscription flag in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Opens the subscription preferences file in mode 0 (private) and returns a new editor for it
     * on each call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref;
    }

    /**
     * Reads the stored flag for one subscription id, and gives false when the key has never been
     * written.
     */
    public boolean getSubscribeItemValueFromPref(String subsId) {
        return getPreferenceObject().getBoolean(subsId, false);
    }

    public void saveSubscribeItemValueToPref(String subsId, boolean v) {
        // commit() writes synchronously on the calling thread, and its success result is
        // discarded.
        getPreferenceEditObject().putBoolean(subsId, v).commit();
    }

    /**
     * File name shared by both subscription helpers, separate from the default preferences that
     * hold the voice and whistle flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used both for the first timer's length and as the divisor
     * in the progress formula.
     */
    private int duration;
    /**
     * Read on every timer tick: once either flag is true, the next tick cancels that timer instead
     * of updating the display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on each active tick and used as the length of the timer the
     * continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart can restart it automatically.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.barra_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_8);
        ejercicioGif = "barra_m9_8.gif";
        ejercicioVideo = "ZKWJK4TNk4k";
        ejercicioNext = getResources().getString(R.string.man_m9_8);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView tittle = findViewById(R.id.titulo);
        tittle.setText(ejercicioName);

        // An IOException while reading the asset is swallowed, which leaves the GIF view without
        // animation while setup continues.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView equip = findViewById(R.id.ejer12);
        equip.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" flag, which gates spoken prompts, and the "pito"
        // flag, which gates the whistle, and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration_intent = "35";
        duration = Integer.parseInt(duration_intent);

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogInfo = new DialogInfoWeider(MainActivity12.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here. When it is true the banner is hidden whatever the
        // other two flags hold, and otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // AdMob banners
            setUpBottomBanner();
        }

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled directly because the flags are about to be cleared,
                // and without this it could start ticking again alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(MainActivity12.this.timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!MainActivity12.this.isPaused && !MainActivity12.this.isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage of time left: with duration 35 the
                            // divisor is 350, so 17500 ms left gives 50 and 35000 gives 100.
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity12.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity12.this.onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String str_intent = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str_intent);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String str_intent = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str_intent);
                }
                // The timer is not cancelled here. Its next tick, up to 100 ms later, sees the
                // flag and cancels itself, leaving timeRemaining at the last value it stored.
                MainActivity12.this.isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops and onStop, which runs after
                // finish(), does not arm an automatic resume.
                MainActivity12.this.isPaused = true;
                MainActivity12.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String str_intent = MainActivity12.this.getResources().getString(R.string.pausa);
                    String ejercicioName = MainActivity12.this.ejercicioName;
                    MainActivity12.this.ttsManager.initQueue(str_intent + ejercicioName);
                }
                // The left arrow goes to Pause_12 and the right arrow to Pause_13, and both finish
                // this activity with the transition animation turned off.
                Intent intent_info = new Intent(MainActivity12.this, Pause_12.class);
                MainActivity12.this.startActivity(intent_info);
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity12.this.isPaused = true;
                MainActivity12.this.isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    final String str_intent = MainActivity12.this.getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity12.this.ejercicioNext;
                    MainActivity12.this.ttsManager.initQueue(str_intent + ejercicioNext);
                }
                Intent intent_info = new Intent(MainActivity12.this, Pause_13.class);
                MainActivity12.this.startActivity(intent_info);
                MainActivity12.this.overridePendingTransition(0, 0);
                MainActivity12.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows on its own, and pausing stops the countdown while it is open.
                // Dismissing it does not resume the countdown, so the user must press the continue
                // button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed store link as plain text through the system chooser, after pausing
                // the exercise.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation draws the bar mirrored, so as progress drops the fill shrinks
        // toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS manager must exist before any button handler or onCountdownFinish calls
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 seconds times 1000 gives 35000 ms, ticking every 100 ms, so the label first shows 34
        // because the division rounds down.
        long millisInFuture = this.duration * 1000;
        long countDownInterval = 100;
        // The first countdown starts as soon as the screen is created. It ticks the same way as
        // the timer the continue button builds, but over the full duration rather than
        // timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (MainActivity12.this.isPaused || MainActivity12.this.isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity12.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                MainActivity12.this.onCountdownFinish();
            }
        }.start();
    }

    /**
     * When onStop interrupted a running countdown, the continue button's handler is run
     * programmatically to restart from timeRemaining. When the user had already paused, for
     * example by opening the detail screen, the countdown stays stopped.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is paused and marked for resume. Its timer is
     * cancelled at once here instead of waiting for the next tick.
     */
    protected void onStop() {
        // onStop: aquí liberas todos aquellos recursos que no necesitas en caso de que tu aplicación no sea visible al usuario.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key opens the exit dialog instead of leaving, and it pauses
     * the countdown as the close button does.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor. The two dismiss-only
     * buttons leave the exercise paused, and the exit button leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Crear el diálogo con fondo transparente
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, which also leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Obtener referencias a los elementos del diálogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Configurar acciones de los botones
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss(); // Cerrar el diálogo
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from arming a resume before the level screen opens
                    // and this activity finishes.
                    isCanceled = true;
                    Intent intentInicio = new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);
                    startActivity(intentInicio);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Mostrar el diálogo
            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It zeroes the bar, optionally whistles and announces
     * the next exercise, then moves to Pause_13 as the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            final String str_intent = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity12.this.ejercicioNext;
            ttsManager.initQueue(str_intent + ejercicioNext);
        }

        Intent intent_info = new Intent(this, Pause_13.class);
        this.startActivity(intent_info);
        this.overridePendingTransition(0, 0);
        this.finish();
    }

    /**
     * Passed as a test device to the banner ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Loads a banner into the layout's AdView. Its listener callbacks are empty, so load and close
     * events cause no action.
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

    @Override
    public void onResume() {
        super.onResume();
        // Ad view lifecycle calls follow the activity's own resume, pause and destroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
