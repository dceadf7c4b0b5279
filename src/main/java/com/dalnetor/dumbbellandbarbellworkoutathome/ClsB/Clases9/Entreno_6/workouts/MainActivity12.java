/*
 * Runs one timed exercise step of a workout: a 35-second countdown with an animated GIF, a
 * progress bar, spoken cues and links to exercise details. A CountDownTimer ticking every 100 ms
 * updates the timer text and progress bar and stores timeRemaining. The shared isPaused and
 * isCanceled flags make a running timer cancel itself on its next tick, and the continue button
 * builds a fresh timer from timeRemaining. onStop pauses a running countdown and sets
 * resumeOnStart, so onStart restarts it by clicking continue. When the countdown ends, or the
 * right button is pressed, the screen plays cues and replaces itself with Pause_13; the left
 * button goes to Pause_12, and the close dialog returns to Clase9ActivityEntreno6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Created only near the end of onCreate, after the listeners that use it are registered; those
     * listeners run only on clicks, which come after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; read by each onTick, which then cancels the
     * timer, and by onStop.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen; like isPaused, it makes the running timer cancel itself on its
     * next tick, so onCountdownFinish cannot start a second navigation.
     */
    private boolean isCanceled = false;
    /**
     * Countdown length in seconds; it gives both the millisecond total and the progress divisor.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from here, and it
     * stays at 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * File holding the subscription booleans, separate from the default preferences that hold the
     * "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String parameter) {
        return getPreferenceObject().getBoolean(parameter, false);
    }

    public void saveSubscribeItemValueToPref(String parameter, boolean value) {
        // commit writes synchronously, and its success result is discarded.
        getPreferenceEditObject().putBoolean(parameter, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName =  getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";
        ejercicioNext = getResources().getString(R.string.man_m9_3);
        ImageView image=(ImageView) findViewById(R.id.image); image.setImageResource(R.drawable.clases_b_09);
        TextView titulo=(TextView) findViewById(R.id.titulo); titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        // Reads the whole asset into memory for the GIF view; on IOException the view gets no
        // bytes and the rest of the screen still works.
        try { stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream); gifImageView.setBytes( bytes );
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer1=(ImageView) findViewById(R.id.ejer12); ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when the detail screen opens, onStop does not
                // set resumeOnStart, so the user must press continue after returning.
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno6(MainActivity12.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads; the nested checks set the same
        // GONE visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) ){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) ){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else setUpBottomBanner();

        // Listener para el botón de continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last value saved by onTick rather than the full duration. The
                // old timer is cancelled first; the new one stops through the flags checked on
                // each tick, up to 100 ms after they are set.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same 0–100 scale as the initial timer.
                            int progress = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                       onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so speech stays on unless the key is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);                }
            }
        });


        // Listener para el botón de pausas
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String playsound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(playsound);
                }
                // The timer stops on its next tick, and timeRemaining keeps the value from the
                // last unpaused tick.
                isPaused = true;
            }
        });

        // Listener para el botón de dialogo pausa LEFT
        ImageView dialog_pause_left = findViewById(R.id.left);
        dialog_pause_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the current timer before this screen leaves.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String preff = getResources().getString(R.string.pausa);
                    String ex_name = ejercicioName;
                    // Announces the pause text followed by this exercise's name; the right button
                    // announces the next exercise instead.
                    ttsManager.initQueue(preff+ex_name);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Finishing removes this screen, so the pause screen does not lead back here.
                finish();
            }
        });
        // Listener para el botón de dialogo pausa RIGHT
        ImageView dialog_pause_right = findViewById(R.id.right);
        dialog_pause_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left button, but goes to Pause_13, the screen onCountdownFinish also
                // opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String preff = getResources().getString(R.string.pausa);
                    String ex_name = ejercicioNext;
                    ttsManager.initQueue(preff+ex_name);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Listener para el botón de dialogo cerrar
        ImageView dialog_cerrar = findViewById(R.id.buttonClose);
        dialog_cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens before the flag is set; the timer halts on its next tick either
                // way.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Listener para el botón de dialogo compartir
        ImageView dialog_compartir = findViewById(R.id.buttonShare);
        dialog_compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so onStop will not set resumeOnStart.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar fill from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is initialised with this activity as its context.
        ttsManager.init(MainActivity12.this);
        // Iniciar el temporizador del ProgressBar
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 to map milliseconds to 0–100: for 35 s the divisor
                    // is 350, so 35000 ms gives 100, 17500 ms gives 50, and under 350 ms gives 0.
                    int progress = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue path, so the countdown resumes from timeRemaining and the resume
            // cue is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is marked for automatic resume; one the user
        // paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly as well, since no further ticks should run while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //Cierre de la rutina
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling or closing the dialog leaves the countdown paused; only the screen's
            // continue button resumes it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the current timer on its next tick so onCountdownFinish cannot fire
                    // after leaving.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown does not restart here.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    //pito previo a la lectura
    private void onCountdownFinish() {
        // Sets the bar to zero, since the last tick may have left it at a small value.
        progressBar.setProgress(0);
        // "pito" defaults to true, so the whistle plays unless disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String preff = getResources().getString(R.string.pausa);
            String ex_name = ejercicioNext;
            // The cue names the next exercise, the same text the right button speaks.
            ttsManager.initQueue(preff+ex_name);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, as the pause buttons do.
        finish();
    }

    //=========================== BANNER ==========================
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Called only when no monthly subscription flag is stored.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loading and closing ads change nothing on this
        // screen.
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
        // The banner field is assigned in onCreate; each lifecycle hook forwards the matching
        // state to it.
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
