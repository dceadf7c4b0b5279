/*
 * Runs a 60-second rest countdown between two workout exercises, showing the next exercise's title
 * and looping GIF, a shrinking circular progress bar and the remaining seconds. Button handlers
 * and lifecycle callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart flags to
 * stop the running timer, then rebuild it from the last recorded time. When the countdown ends it
 * can whistle and speak the next exercise's name, depending on the user's preferences. It then
 * opens the next exercise screen and finishes the task's activities with this affinity. Left and
 * right buttons skip the rest and jump to the previous or next exercise screen, and a bottom ad
 * banner is shown only when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait activity whose whole screen, timer and handlers are built in onCreate, while the
 * lifecycle methods below pause and resume the GIF, timer and banner.
 */
public class Pause_22 extends AppCompatActivity {
    //BBDD PREFERENCIAS DE COMPRAS//
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been saved, so a user with no stored purchase counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, and its success result is discarded
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }//FINAL BBDD PREFERENCIAS DE COMPRAS//

    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; the timer's next tick sees it and cancels
     * itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves this screen for another exercise or exits, so a running timer stops
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Builds the screen from hard-coded exercise resources, wires every button to the shared pause
     * flags and starts the first countdown immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        ejercicioName = getResources().getString(R.string.man_m8_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_8);
        ejercicioGif = "man_m8_8.gif";
        ejercicioVideo = "kGWLLbB3Wy0";

        final TextView titulo_info = findViewById(R.id.titulo);
        titulo_info.setText(ejercicioName);

        // Get the gif image view
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory; if the asset cannot be read, the error is
        // swallowed and the image simply stays blank while the rest of the screen works.
        try {
            // Read the bytes straight from the asset manager so we avoid loading another temporary drawable
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        ImageView ejer22 = findViewById(R.id.ejer22);
        ejer22.setImageResource(R.drawable.ic_ejercicios);
        ejer22.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them as extras for the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the rest; because isPaused is already true when onStop
        // runs, no auto-resume is queued and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner AdMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the branch: when it is stored, the banner is hidden;
        // otherwise an ad request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // tiempo de PAUSA
        TextView texttitle = findViewById(R.id.textPausa);
        texttitle.setText(R.string.preparate);

        // PREFERENCIAS COMPARTIDAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length in seconds, held as a string and parsed, giving duration = 60.
        String mDuration = "60";
        duration = Integer.parseInt(mDuration);

        // PROGRESS CIRCULAR
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // VOZ INICIAL
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // TIEMPO DE PAUSA TIEMPO
        long millisInFuture = duration*1000;
        long countDownInterval = 100;

        // INFO DEL PAUSA DE EJERCICIO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the rest while the information dialog is shown; resuming again requires the
        // continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Mostrar DialogInfo
                new DialogInfoClase9Entreno1 (Pause_22.this);
            }
        });

        // CRONOMETRO DE PAUSA DE EJERCICIO
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by this check: a flag set elsewhere makes the next tick cancel the
                // timer, and timeRemaining keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    // Scales remaining time to 0..100 for the bar: duration * 10 = 600, so 60000
                    // ms gives 100, 30000 ms gives 50 and 599 ms gives 0; the label shows whole
                    // seconds, so 59999 ms reads 59.
                    int i = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // The whistle and the spoken name each default to on when the "pito" or "voz"
                // preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String preTextView = ejercicioName;
                    ttsManager.initQueue(preTextView);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back navigation from the next exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();


        // CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; setting isPaused stops the
                // countdown while the user decides.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR RUTINA
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser; the rest stays paused
                // until continue is pressed.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        ImageView play = findViewById(R.id.continuar);
        // Resumes by building a brand-new timer for the remaining time, because a cancelled timer
        // is not restarted here; onStart also triggers this handler through performClick.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String preTextView = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(preTextView);
                }
                // Reanudar el CountDownTimer desde donde se pausó
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read after the flags are cleared, but no tick can change it between the old
                // timer's last tick and this copy, since that timer is cancelled next.
                long millisRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old instance first ensures that two timers never count down
                    // and finish at once, which would open the next screen twice.
                    countDownTimer.cancel();
                }
                // This timer repeats the original's tick and finish logic, so any change to one
                // must be made to both.
                countDownTimer = new CountDownTimer(millisRemaining, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            int i = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String preTextView = ejercicioName;
                            ttsManager.initQueue(preTextView);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

// BOTON PAUSAR
        ImageView pauseeee = findViewById(R.id.pausa);
        // Pauses without cancelling; the spoken "pause" phrase is queued only when the voice
        // preference is on.
        pauseeee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String preTextView = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(preTextView);
                }
            }
        });

        // BOTON RETROCESO DE EJERCICIOS
        ImageView Mleft = findViewById(R.id.left);
        Mleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer cancels itself on its next tick and
                // onStop will not queue a resume.
                isPaused = true;
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String preTextView = ejercicio0Name;
                    ttsManager.initQueue(preTextView);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the countdown end, so only this rest screen leaves
                // the back stack.
                finish();
            }
        });
        // BOTON AVANCE DE EJERCICIOS
        ImageView Mright = findViewById(R.id.right);
        Mright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and goes straight to the next exercise, announcing its
                // name just as a completed countdown would.
                isPaused = true;
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String preTextView = ejercicioName;
                    ttsManager.initQueue(preTextView);
                }
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    /**
     * Restarts the GIF on every return to the foreground, and resumes the countdown only if onStop
     * interrupted it, via the same code path as the continue button, including its spoken cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * A countdown still running when the screen is hidden is stopped and marked for automatic
     * resume; a countdown the user already paused stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back opens the close-routine confirmation instead of leaving, and pauses the rest while it
     * is shown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Confirmation dialog built and shown entirely in its constructor; both the close icon and
     * continue only dismiss it, leaving the rest paused until the continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer at its next tick and keeps onStop from queueing a
                    // resume before this screen is replaced by the routine overview.
                    isCanceled = true;
                    Pause_22.this.finish();
                    Intent close = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(close);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //ADMOB BANNER
    private void setUpBottomBanner() {
        // Requests an ad with the test device id registered, then attaches a listener whose
        // callbacks take no action.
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
    /**
     * onResume, onPause and onDestroy forward the lifecycle to the banner so it can pause and
     * release its work; the null checks cover a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }
}
