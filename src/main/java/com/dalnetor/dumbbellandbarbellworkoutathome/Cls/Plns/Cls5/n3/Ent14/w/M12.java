/*
 * Runs one timed exercise screen: it shows the exercise's name and animated gif, counts down 35
 * seconds with a progress bar and a seconds label, and then opens P13. One countdown timer drives
 * the screen, and the isPaused and isCanceled flags are shared by every handler. Pause, info,
 * share and the close dialog only set isPaused, which makes the running timer cancel itself on its
 * next tick. The continue button starts a new timer from the saved timeRemaining. The previous,
 * next and finish paths all start another activity and close this one, and spoken cues are gated
 * by the "voz" preference.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each click handler here reads or writes the same pause and cancel flags, so a change to one flag
 * rule affects every button.
 */
public class M12 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back, and by onStop when it stops a running timer;
     * cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward P12, P13 or the exit path, so a timer that is still running cancels
     * itself instead of reaching onFinish and opening P13 a second time.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * The last tick's milliseconds left, which the continue button uses as the new timer's length;
     * it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart resumes only timers
     * the user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences hold the "voz" voice and "pito" whistle switches; both default to on
     * when absent.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Separate private preference file for the subscription flags, read with mode 0
     * (MODE_PRIVATE).
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Filled in onCreate and reused by the detail link and by the spoken announcements when
     * leaving the screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and resets the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Info clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the gif and pauses the countdown before the info dialog opens; the user resumes
        // with the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(M12.this);
            }
        });

        //Ejercicios Rutina
        this.ejercicioName = getResources().getString(R.string.z74);
        // The gif name doubles as the asset file name loaded below and as the "gif" extra sent to
        // the detail screen.
        this.ejercicioDesc = getResources().getString(R.string.Desc_z74);
        this.ejercicioGif = "z74.gif";
        this.ejercicioVideo = "RbeZLKiAk50";
        this.ejercicioNext = getResources().getString(R.string.z45);

        //Imagen Clase
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        //Nombre Ejercicio
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        //Gif Ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory and starts its animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Link Detail
        final String title = ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        //Icono Ejercicio
        ImageView ejercicio = (ImageView) findViewById(R.id.ejer12);
        ejercicio.setImageResource(R.drawable.ic_tool_8);

        // Pauses the timer before opening the detail screen, passing title, description, gif and
        // video under the "titulo", "desc", "gif" and "video" keys.
        LinearLayout infoDetail = (LinearLayout) findViewById(R.id.info);
        infoDetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M12.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        //Admob
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags set to true in PREF_FILE hides the banner; only
        // when all read false (the default) is an ad loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }

        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }

        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }

        else {
            setUpBottomBanner();
        }

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from the saved timeRemaining rather than restarting the full 35 seconds, and
        // clears both flags first so the new timer's ticks are not cancelled at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer so two timers never tick at once and write timeRemaining
                // in turn.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent left: with duration 35 the divisor is 350, so 35000 ms gives
                            // 100, 17500 ms gives 50, and values near the end fall to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue is skipped only when "voz" is stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contenido);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag: the running timer notices it on its next tick, within 100 ms, calls
        // cancel(), and keeps the last timeRemaining for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(contenido);
                }

                isPaused = true;
            }
        });



        //Icono Regresar
        ImageView regresar = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the running timer before P12 opens; the announcement reads the
        // pause text followed by this exercise's name.
        regresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(contenido + ejercicioName);

                }
                // Iniciar la nueva actividad y finalizar la actividad actual
                Intent intent = new Intent(M12.this, P12.class);
                // Transition animation turned off, then this screen finishes so it leaves the back
                // stack.
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Icono Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Same as going back, but announces the next exercise and opens P13 early, before the
        // timer ends.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String contenido = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(contenido + ejercicioNext);
                }
                // Iniciar la nueva actividad y finalizar la actividad actual
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Salir
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the confirm-exit dialog and pauses; dismissing the dialog does not resume, so the
        // continue button is needed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text share through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        //ProgressBar Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated by 180 degrees while progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created before the timer starts, so the handlers above find ttsManager non-null when
        // they are clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run from the full duration with 100 ms ticks; the tick logic matches the continue
        // button's timer.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // El Activity está siendo iniciado, continuar con la animación del GIF
        gifImageView.startAnimation();
        // Clicking continue programmatically restarts the countdown from timeRemaining after
        // onStop paused it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and remembered here; a timer the user already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // El Activity está siendo detenido, detener la animación del GIF
        gifImageView.stopAnimation();
    }
    /**
     * Back opens the exit dialog instead of calling super, so the activity is never closed by Back
     * alone.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused = true;
        // En este caso, simplemente ignoramos el botón Back y no llamamos al super
    }

    /**
     * Runs when a timer reaches zero. It empties the bar, plays the whistle and the voice cue
     * independently (either, both or neither), then replaces this screen with P13 without a
     * transition.
     */
    private void onCountdownFinish() {
        //Cambio de Pantalla a descanso
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext()); // Play
        } if (sharedPref.getBoolean("voz", true)) {
            String contenido = getResources().getString(R.string.pausa);
            ttsManager.initQueue(contenido + ejercicioNext);
        }
        Intent intent = new Intent(this, P13.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * All the dialog's work happens in its constructor, which builds and shows the dialog, so
     * callers just write "new DialogCerrarRutina(...)".
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses the dialog and leaves the timer
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit path: marks the timer cancelled, closes every activity in this task with
            // finishAffinity, then starts C5N3E14.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));
                }
            });

            // Close and continue only dismiss; neither clears isPaused, so the countdown stays
            // stopped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Loads a banner with the test-device request; both listener callbacks are left empty, so
     * loading and closing cause no extra action.
     */
    private void setUpBottomBanner() {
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
     * The banner stays null-checked in onResume, onPause and onDestroy; onResume and onPause
     * forward the lifecycle to the ad view, and onDestroy releases it.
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
     * Writes one flag into PREF_FILE with commit, which saves synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String name, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(name, value).commit();
    }

    /**
     * Missing keys read as false, so a fresh install counts as not subscribed and shows the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(name, false);
    }
}
